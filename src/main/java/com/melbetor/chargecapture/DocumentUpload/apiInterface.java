/*
 * Declares the Retrofit call that uploads one document as a multipart POST to
 * chargeCapture/app/documentUpload. It sends the file part plus the practice, patient, user,
 * claim, title, notes and category values as separate text parts, and returns the raw response
 * body.
 */
package com.melbetor.chargecapture.DocumentUpload;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface apiInterface {
    @Multipart
    @POST("chargeCapture/app/documentUpload")
    Call<ResponseBody> postImage(
            @Part MultipartBody.Part file,
            @Part("practiceId") RequestBody practiceId,
            @Part("patientId") RequestBody patientId,
            @Part("user_id") RequestBody userId,
            @Part("claim_number") RequestBody claimNumber,
            @Part("title") RequestBody title,
            @Part("document_notes") RequestBody documentNotes,
            @Part("category_key") RequestBody categoryKey,
            @Part("category_id") RequestBody categoryId);
}
