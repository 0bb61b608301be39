/*
 * Holds five strings fixed at construction. Only id, category_key and category_value have getters;
 * category and module_name are stored but cannot be read back.
 */
package com.melbetor.chargecapture.Utilities;

/**
 * One document category from the stored category list.
 */
public class DocumentCategory {

    private String id, category_key, category_value, category, module_name;

    /**
     * Each argument is stored as given, including null.
     */
    public DocumentCategory(String id, String category_key, String category_value, String category, String module_name) {
        this.id = id;
        this.category_key = category_key;
        this.category_value = category_value;
        this.category = category;
        this.module_name = module_name;
    }

    public String getId() {
        return id;
    }

    public String getCategory_key() {
        return category_key;
    }

    public String getCategory_value() {
        return category_value;
    }
}
