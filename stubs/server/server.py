# Test stand-in for the practice server: a small working replacement of the backend the
# Charge Capture app talks to (contract: shared/docs/api.md), for local tests only.
# Python 3 standard library only. Every answer is computed from the SQLite database.
import argparse
import base64
import binascii
import email.parser
import email.policy
import json
import mimetypes
import os
import re
import sqlite3
import ssl
import sys
import threading
import uuid
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PUBLIC_BASE = "https://charges.example"      # host that serves stored files (photos, documents)
FILES_PREFIX = "files/"                       # URL path prefix of stored files
PREFIX = "/chargeCapture/app/"
DOC_EXTENSIONS = {"txt", "jpeg", "jpg", "png", "gif", "xlsx", "xls", "csv", "doc", "docx", "pdf"}
IMAGE_EXTENSIONS = {"png": "png", "jpeg": "jpg", "jpg": "jpg", "gif": "gif", "webp": "webp"}
DATE_RE = re.compile(r"^\d{4}-\d{2}-\d{2}$")

SCHEMA = """
CREATE TABLE users (userId INTEGER PRIMARY KEY, userName TEXT UNIQUE NOT NULL, emailId TEXT,
  password TEXT NOT NULL, firstName TEXT, middleName TEXT, lastName TEXT,
  practiceId INTEGER NOT NULL, providerId INTEGER NOT NULL);
CREATE TABLE sessions (authenticationId TEXT PRIMARY KEY, device_id TEXT, userId INTEGER,
  created_at TEXT);
CREATE TABLE password_resets (id INTEGER PRIMARY KEY, userId INTEGER, userName TEXT,
  emailId TEXT, created_at TEXT);
CREATE TABLE facilities (id INTEGER PRIMARY KEY, practiceId INTEGER, shortName TEXT,
  facilityName TEXT, city TEXT, state TEXT, pos TEXT, description TEXT, specialityId TEXT,
  facilityNpi TEXT, claimFormat TEXT, address TEXT, phone TEXT, county TEXT, countyName TEXT,
  status TEXT, no_of_visit_per_week TEXT, created_at TEXT, lastModifiedDate TEXT);
CREATE TABLE facility_providers (facilityId INTEGER, providerId INTEGER);
CREATE TABLE referring_providers (id INTEGER PRIMARY KEY, practiceId INTEGER,
  provider_name TEXT, npi TEXT, upin TEXT, short_name TEXT, provider_types_id TEXT,
  provider_type_name TEXT, degree_name TEXT);
CREATE TABLE patients (id INTEGER PRIMARY KEY AUTOINCREMENT, practiceId INTEGER,
  providerId INTEGER, firstName TEXT, middleName TEXT, lastName TEXT, patientName TEXT,
  account_no TEXT, dob TEXT, ssn TEXT, gender TEXT, mrn TEXT, address1 TEXT, address2 TEXT,
  city TEXT, state TEXT, zip5 TEXT, zip4 TEXT, phone TEXT, status TEXT, is_self_pay TEXT,
  image TEXT, created_at TEXT, lastModifiedDate TEXT);
CREATE TABLE icd_codes (recordId INTEGER PRIMARY KEY, icdId TEXT UNIQUE, icdType TEXT,
  header TEXT, shortDescription TEXT, mediumDescription TEXT, longDescription TEXT,
  statementDescription TEXT, sex TEXT, effectiveDate TEXT, inactiveDate TEXT, updatedAt TEXT);
CREATE TABLE cpt_codes (recordId INTEGER PRIMARY KEY, cptHcpcs TEXT UNIQUE, codeType TEXT,
  shortDescription TEXT, mediumDescription TEXT, longDescription TEXT, ageLimit TEXT,
  billedAmount TEXT, allowedAmount TEXT, posId TEXT, typeOfService TEXT, updatedAt TEXT);
CREATE TABLE modifiers (id INTEGER PRIMARY KEY, code TEXT, modifiersTypeId TEXT, name TEXT,
  description TEXT, anesthesiaBaseUnit TEXT, status TEXT, created_by TEXT, updated_by TEXT,
  created_at TEXT, updated_at TEXT, deleted_at TEXT);
CREATE TABLE cpt_default_modifiers (cptRecordId INTEGER, modifierId INTEGER, position INTEGER);
CREATE TABLE states (id INTEGER PRIMARY KEY, state TEXT, code TEXT, created_at TEXT,
  updated_at TEXT, deleted_at TEXT);
CREATE TABLE claims (id INTEGER PRIMARY KEY AUTOINCREMENT, claim_number TEXT UNIQUE,
  patientId INTEGER, practiceId INTEGER, providerId INTEGER, facilityId TEXT, userId INTEGER,
  authenticationId TEXT, deviceId TEXT, dos TEXT, admitDate TEXT, referringProviderId INTEGER,
  referringProvider TEXT, selfPay TEXT, Insurance TEXT, responsibility TEXT, created_at TEXT);
CREATE TABLE claim_icds (claimId INTEGER, position INTEGER, icdId TEXT);
CREATE TABLE claim_lines (id INTEGER PRIMARY KEY AUTOINCREMENT, claimId INTEGER,
  position INTEGER, cptHcpcs TEXT, units TEXT, modifier1 TEXT, modifier2 TEXT, modifier3 TEXT,
  modifier4 TEXT);
CREATE TABLE claim_line_icds (lineId INTEGER, code TEXT, location INTEGER);
CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, patientId INTEGER, claim_id INTEGER,
  claim_number TEXT, title TEXT, content TEXT, follow_up_content TEXT, notes_type TEXT,
  patient_notes_type TEXT, notes_type_id TEXT, created_by TEXT, updated_by TEXT,
  created_at TEXT, updated_at TEXT, deleted_at TEXT, date TEXT, date_of_service TEXT,
  denial_date TEXT, denial_check_no TEXT, denial_billed_to TEXT, denial_description TEXT);
CREATE TABLE document_categories (id INTEGER PRIMARY KEY, practiceId INTEGER,
  category_key TEXT, category_value TEXT, category TEXT, module_name TEXT, created_at TEXT,
  updated_at TEXT, created_by TEXT, updated_by TEXT, deleted_at TEXT);
CREATE TABLE documents (id INTEGER PRIMARY KEY AUTOINCREMENT, patientId INTEGER,
  practice_id INTEGER, type_id TEXT, document_type TEXT, document_sub_type TEXT,
  clinical_note TEXT, main_type_id TEXT, temp_type_id TEXT, claim_id INTEGER,
  facility_id TEXT, provider_id TEXT, dos TEXT, upload_type TEXT, document_path TEXT,
  document_extension TEXT, document_domain TEXT, title TEXT, description TEXT, category TEXT,
  document_categories_id TEXT, filename TEXT, filesize TEXT, user_email TEXT, mime TEXT,
  original_filename TEXT, created_at TEXT, updated_at TEXT, created_by TEXT, updated_by TEXT,
  deleted_at TEXT);
"""

ICD_KEYS = ["recordId", "icdId", "icdType", "header", "shortDescription", "mediumDescription",
            "longDescription", "statementDescription", "sex", "effectiveDate", "inactiveDate",
            "updatedAt"]
CPT_KEYS = ["recordId", "cptHcpcs", "codeType", "shortDescription", "mediumDescription",
            "longDescription", "ageLimit", "billedAmount", "allowedAmount", "posId",
            "typeOfService", "updatedAt"]
MODIFIER_KEYS = ["id", "code", "modifiersTypeId", "name", "description", "anesthesiaBaseUnit",
                 "status", "created_by", "updated_by", "created_at", "updated_at", "deleted_at"]
FACILITY_KEYS = ["id", "shortName", "facilityName", "city", "state", "pos", "description",
                 "specialityId", "facilityNpi", "claimFormat", "address", "phone", "county",
                 "countyName", "status", "no_of_visit_per_week", "created_at", "lastModifiedDate"]
PATIENT_KEYS = ["id", "lastName", "firstName", "middleName", "patientName", "account_no", "dob",
                "ssn", "gender", "is_self_pay", "phone", "status", "lastModifiedDate",
                "created_at"]
STATE_KEYS = ["state", "code", "created_at", "updated_at", "deleted_at"]
NOTE_KEYS = ["id", "title", "content", "follow_up_content", "notes_type", "patient_notes_type",
             "claim_id", "notes_type_id", "created_by", "updated_by", "created_at",
             "updated_at", "deleted_at", "date", "claim_number", "date_of_service",
             "denial_date", "denial_check_no", "denial_billed_to", "denial_description"]
DOCUMENT_KEYS = ["id", "practice_id", "type_id", "document_type", "document_sub_type",
                 "clinical_note", "main_type_id", "temp_type_id", "claim_id", "facility_id",
                 "provider_id", "dos", "upload_type", "document_path", "document_extension",
                 "document_domain", "title", "description", "category",
                 "document_categories_id", "filename", "filesize", "user_email", "mime",
                 "original_filename", "created_at", "updated_at", "created_by", "updated_by",
                 "deleted_at"]
CATEGORY_KEYS = ["id", "category_key", "category_value", "category", "module_name",
                 "created_at", "updated_at", "created_by", "updated_by", "deleted_at"]


class BadRequest(Exception):
    """A business or request error: answered as status 1 with this message."""


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def pick(row, keys, ints=()):
    """Dict of `keys` from a row: None becomes "", keys in `ints` stay integers, rest are text."""
    out = {}
    for k in keys:
        v = row[k]
        if k in ints and v not in (None, ""):
            out[k] = int(v)
        else:
            out[k] = "" if v is None else str(v)
    return out


def need_int(body, key, default=None):
    v = body.get(key, default)
    try:
        if isinstance(v, bool) or v is None or v == "":
            raise ValueError
        return int(str(v).strip())
    except ValueError:
        raise BadRequest("%s must be an integer" % key)


def text(body, key):
    v = body.get(key)
    return "" if v is None else str(v)


def need_date(body, key):
    v = text(body, key).strip()
    if not DATE_RE.match(v):
        raise BadRequest("%s must be yyyy-MM-dd" % key)
    return v


def max_of(db, sql, *args):
    v = db.execute(sql, args).fetchone()[0]
    return "" if v is None else str(v)


class DBView:
    """The request's connection plus access to the file store (for saving uploads)."""

    def __init__(self, db, store):
        self._db, self.store = db, store

    def execute(self, sql, args=()):
        return self._db.execute(sql, args)


class Store:
    """The database and the stored-files folder; one connection per request."""

    def __init__(self, db_path, files_dir, seed_path):
        self.db_path, self.files_dir = db_path, os.path.abspath(files_dir)
        self.lock = threading.Lock()
        os.makedirs(self.files_dir, exist_ok=True)
        if not os.path.exists(db_path):
            with open(seed_path, encoding="utf-8") as f:
                seed = json.load(f)
            db = self.connect()
            try:
                db.executescript(SCHEMA)
                for table, rows in seed.items():
                    if table.startswith("_"):
                        continue
                    for row in rows:
                        cols = list(row)
                        db.execute("INSERT INTO %s (%s) VALUES (%s)" % (
                            table, ",".join(cols), ",".join("?" * len(cols))),
                            [row[c] for c in cols])
                db.commit()
            except Exception:
                db.close()
                os.remove(db_path)
                raise
            db.close()

    def connect(self):
        db = sqlite3.connect(self.db_path, timeout=10)
        db.row_factory = sqlite3.Row
        return db

    def run(self, func, *args):
        """Runs an endpoint in one transaction (requests are serialised: this is a test stub)."""
        with self.lock:
            db = self.connect()
            try:
                result = func(DBView(db, self), *args)
                db.commit()
                return result
            except BaseException:
                db.rollback()
                raise
            finally:
                db.close()

    def save_file(self, rel, data):
        path = os.path.join(self.files_dir, rel)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(data)

    def file_path(self, rel):
        path = os.path.realpath(os.path.join(self.files_dir, rel))
        if not path.startswith(os.path.realpath(self.files_dir) + os.sep):
            return None
        return path if os.path.isfile(path) else None


# ---------------------------------------------------------------- endpoint helpers

def file_url(rel):
    return "%s/%s%s" % (PUBLIC_BASE, FILES_PREFIX, rel)


def referring_name(rp):
    kind = (rp["provider_type_name"] or "")[:1].upper()
    return ("%s-%s %s" % (kind, (rp["provider_name"] or "").strip(), rp["degree_name"] or "")).strip()


def get_patient(db, patient_id, practice_id=None):
    row = db.execute("SELECT * FROM patients WHERE id=?", (patient_id,)).fetchone()
    if row is None or (practice_id is not None and row["practiceId"] != practice_id):
        raise BadRequest("Patient not found")
    return row


def cpt_and_modifier_data(db):
    cpts = db.execute("SELECT * FROM cpt_codes ORDER BY cptHcpcs").fetchall()
    mods = db.execute("SELECT * FROM modifiers WHERE deleted_at IS NULL OR deleted_at='' "
                      "ORDER BY code").fetchall()
    states = db.execute("SELECT * FROM states ORDER BY state").fetchall()
    return [
        {"status": 0, "cptDatas": {
            "cptLastModifiedDate": max_of(db, "SELECT max(updatedAt) FROM cpt_codes"),
            "cptDatas": [pick(r, CPT_KEYS) for r in cpts]}},
        {"status": 0, "modifierDatas": {
            "modifierLastModifiedDate": max_of(db, "SELECT max(updated_at) FROM modifiers"),
            "modifierDatas": [pick(r, MODIFIER_KEYS) for r in mods]}},
        {"status": 0, "stateData": {
            "stateLastModifiedDate": max_of(db, "SELECT max(updated_at) FROM states"),
            "stateDatas": [pick(r, STATE_KEYS) for r in states]}},
    ]


# ---------------------------------------------------------------- JSON endpoints

def ep_getlogin(db, body):
    users = db.execute("SELECT userId, userName, emailId FROM users ORDER BY userName").fetchall()
    if not users:
        raise BadRequest("No users found")
    return "Users found", {"userList": [
        {"userName": u["userName"], "userId": u["userId"], "emailId": u["emailId"] or ""}
        for u in users]}


def ep_login(db, body):
    user_id = need_int(body, "id")
    password = text(body, "password")
    user = db.execute("SELECT * FROM users WHERE userId=?", (user_id,)).fetchone()
    if user is None:
        raise BadRequest("Invalid user")
    if not password or password != user["password"]:
        raise BadRequest("Invalid password")
    auth = uuid.uuid4().hex
    db.execute("INSERT INTO sessions VALUES (?,?,?,?)",
               (auth, text(body, "device_id"), user_id, now()))
    return "Login successful", {
        "authenticationId": auth, "userId": user["userId"], "lastName": user["lastName"] or "",
        "firstName": user["firstName"] or "", "middleName": user["middleName"] or "",
        "email": user["emailId"] or "", "practiceId": user["practiceId"],
        "providerId": user["providerId"]}


def ep_forgotpassword(db, body):
    user_id = need_int(body, "userid")
    user = db.execute("SELECT * FROM users WHERE userId=?", (user_id,)).fetchone()
    name = text(body, "username")
    if user is None or (name and name != user["userName"]):
        raise BadRequest("User not found")
    email_id = text(body, "emailid") or user["emailId"] or ""
    if email_id.lower() != (user["emailId"] or "").lower():
        raise BadRequest("Email does not match this user")
    db.execute("INSERT INTO password_resets (userId, userName, emailId, created_at) "
               "VALUES (?,?,?,?)", (user_id, user["userName"], email_id, now()))
    return "Password reset requested", {}


def ep_getappdata(db, body):
    need_int(body, "practiceid")
    return "App data", {"updateStatus": cpt_and_modifier_data(db)}


def ep_getcptandicd(db, body):
    need_int(body, "practiceid")
    icds = db.execute("SELECT * FROM icd_codes ORDER BY icdId").fetchall()
    return "CPT and ICD data", {
        "updateStatus": cpt_and_modifier_data(db),
        "icdLastModifiedDate": max_of(db, "SELECT max(updatedAt) FROM icd_codes"),
        "icdDatas": [pick(r, ICD_KEYS) for r in icds]}


def ep_getfacilitylist(db, body):
    practice = need_int(body, "practiceid")
    provider = need_int(body, "providerid", 0)
    sql, args = "SELECT * FROM facilities WHERE practiceId=?", [practice]
    if provider:
        sql += " AND id IN (SELECT facilityId FROM facility_providers WHERE providerId=?)"
        args.append(provider)
    rows = db.execute(sql + " ORDER BY facilityName", args).fetchall()
    return "Facilities found", {
        "facilityLastModifiedDate": max((r["lastModifiedDate"] or "" for r in rows), default=""),
        "facilityDatas": [pick(r, FACILITY_KEYS) for r in rows]}


def ep_getpatientlist(db, body):
    # The full list of the practice every time (the app replaces its cache with each answer),
    # whatever providerid and lmdate say; both are logged so tests can see what the app sent.
    practice = need_int(body, "practiceid")
    sys.stderr.write("%s getPatientList practiceid=%s providerid=%s lmdate=%s\n"
                     % (now(), practice, text(body, "providerid"), text(body, "lmdate")))
    rows = db.execute("SELECT * FROM patients WHERE practiceId=? ORDER BY patientName",
                      (practice,)).fetchall()
    providers = db.execute("SELECT * FROM referring_providers WHERE practiceId=? "
                           "ORDER BY provider_name", (practice,)).fetchall()
    return "Patients found", {
        "patientsLastModifiedDate": max((r["lastModifiedDate"] or "" for r in rows), default=""),
        "patientData": [pick(r, PATIENT_KEYS, ints=("id",)) for r in rows],
        "ReferringProvidersList": [{"id": p["id"], "name": referring_name(p)} for p in providers]}


def ep_getpatientdetails(db, body):
    practice = need_int(body, "practiceid")
    patient = get_patient(db, need_int(body, "patientid"), practice)
    pid = patient["id"]
    claim = db.execute("SELECT * FROM claims WHERE patientId=? ORDER BY id DESC LIMIT 1",
                       (pid,)).fetchone()
    provider = ""
    if claim is not None and claim["referringProviderId"]:
        rp = db.execute("SELECT * FROM referring_providers WHERE id=?",
                        (claim["referringProviderId"],)).fetchone()
        if rp is not None:
            provider = {"provider_name": rp["provider_name"], "npi": rp["npi"] or "",
                        "id": rp["id"], "provider_types_id": rp["provider_types_id"] or "",
                        "upin": rp["upin"] or "", "short_name": rp["short_name"] or "",
                        "provider_types": {"name": rp["provider_type_name"]}
                        if rp["provider_type_name"] else None,
                        "degrees": {"degree_name": rp["degree_name"]} if rp["degree_name"] else None}
    icd_codes = []
    for r in db.execute("SELECT ci.icdId AS code, min(c.id * 100 + ci.position) AS o, i.* "
                        "FROM claim_icds ci JOIN claims c ON c.id=ci.claimId "
                        "LEFT JOIN icd_codes i ON i.icdId=ci.icdId WHERE c.patientId=? "
                        "GROUP BY ci.icdId ORDER BY o", (pid,)):
        icd = pick(r, ICD_KEYS)
        icd["icdId"] = r["code"]
        icd_codes.append(icd)
    cpt_codes = [r[0] for r in db.execute(
        "SELECT l.cptHcpcs FROM claim_lines l JOIN claims c ON c.id=l.claimId "
        "WHERE c.patientId=? GROUP BY l.cptHcpcs ORDER BY min(l.id)", (pid,))]
    notes = db.execute("SELECT * FROM notes WHERE patientId=? AND (deleted_at IS NULL OR "
                       "deleted_at='') ORDER BY id DESC", (pid,)).fetchall()
    docs = db.execute("SELECT * FROM documents WHERE patientId=? AND (deleted_at IS NULL OR "
                      "deleted_at='') ORDER BY id DESC", (pid,)).fetchall()
    details = pick(patient, ["id", "patientName", "account_no", "dob", "ssn", "gender",
                             "is_self_pay", "created_at", "phone", "status",
                             "lastModifiedDate"], ints=("id",))
    details.update({
        "image_tag": file_url(patient["image"]) if patient["image"] else "",
        "admit_date": (claim["admitDate"] or "") if claim else "",
        "date_of_service": (claim["dos"] or "") if claim else "",
        "refering_provider": provider,
        "icd_codes": icd_codes,
        "cpt_codes": cpt_codes,
        "self_pay": (claim["selfPay"] or "") if claim else "",
        "insurance_category": (claim["Insurance"] or "") if claim else "",
        "notes": [pick(n, NOTE_KEYS, ints=("id", "claim_id")) for n in notes],
        "documentData": [pick(d, DOCUMENT_KEYS, ints=("id", "practice_id", "claim_id"))
                         for d in docs]})
    return "Patient details found", {"patientDatails": [details]}


def ep_searchicddatas(db, body):
    sstr = body.get("sstr")
    if not isinstance(sstr, str) or not sstr.strip():
        raise BadRequest("sstr is required")
    q = sstr.strip().lower()
    like = "%" + q.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
    cols = ["icdId", "shortDescription", "mediumDescription", "longDescription",
            "statementDescription"]
    where = " OR ".join("lower(%s) LIKE ? ESCAPE '\\'" % c for c in cols)
    where += " OR lower(replace(icdId,'.','')) LIKE ? ESCAPE '\\'"
    rows = db.execute("SELECT * FROM icd_codes WHERE " + where + " ORDER BY icdId",
                      [like] * len(cols) + [like.replace(".", "")]).fetchall()
    if not rows:
        raise BadRequest("No ICD found")
    return "%d ICD(s) found" % len(rows), {"icdDatas": [pick(r, ICD_KEYS) for r in rows]}


def ep_getmapedmodifierwithcpt(db, body):
    cpts = body.get("cptDatas")
    if not isinstance(cpts, list):
        raise BadRequest("cptDatas must be a list")
    out = []
    for item in cpts:
        if not isinstance(item, dict) or text(item, "id") == "":
            raise BadRequest("each cptDatas entry needs an id")
        rid = text(item, "id")
        rows = db.execute("SELECT m.* FROM cpt_default_modifiers d JOIN modifiers m "
                          "ON m.id=d.modifierId WHERE d.cptRecordId=? ORDER BY d.position",
                          (rid,)).fetchall()
        out.append({"id": rid, "datas": [pick(r, MODIFIER_KEYS) for r in rows]})
    return "Default modifiers", {"modifierDatas": out}


def ep_addnewclaims(db, body):
    p = body.get("patientData")
    if not isinstance(p, dict):
        raise BadRequest("patientData is required")
    practice, provider = need_int(p, "practiceId"), need_int(p, "providerId")
    user_id = need_int(p, "userId")
    stamp = now()
    dos, admit = need_date(p, "dos"), need_date(p, "admitDate")
    raw_id = text(p, "patientId").strip()
    if p.get("patientType") == "EXISTING" and raw_id not in ("", "0"):
        patient_id = get_patient(db, need_int(p, "patientId"), practice)["id"]
        created = False
    else:
        first, last, middle = text(p, "firstName"), text(p, "lastName"), text(p, "middleName")
        name = text(p, "patientName") or ", ".join(x for x in (last, first) if x)
        if not name.strip():
            raise BadRequest("Patient name is required")
        cur = db.execute(
            "INSERT INTO patients (practiceId, providerId, firstName, middleName, lastName, "
            "patientName, account_no, dob, ssn, gender, mrn, address1, address2, city, state, "
            "zip5, zip4, phone, status, is_self_pay, image, created_at, lastModifiedDate) "
            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            (practice, provider, first, middle, last, name, text(p, "accNo"),
             need_date(p, "dob"), text(p, "ssn"), text(p, "gender"), text(p, "mrn"),
             text(p, "address1"), text(p, "address2"), text(p, "city"), text(p, "state"),
             text(p, "zip5"), text(p, "zip4"), text(p, "phone"), "Active",
             text(p, "selfPay") or "No", "", stamp, stamp))
        patient_id, created = cur.lastrowid, True
    ref_id = need_int(p, "referringProviderId") if p.get("referringProviderId") not in (None, "") else 0
    if ref_id and db.execute("SELECT 1 FROM referring_providers WHERE id=? AND practiceId=?",
                             (ref_id, practice)).fetchone() is None:
        raise BadRequest("Unknown referring provider")
    cur = db.execute(
        "INSERT INTO claims (patientId, practiceId, providerId, facilityId, userId, "
        "authenticationId, deviceId, dos, admitDate, referringProviderId, referringProvider, "
        "selfPay, Insurance, responsibility, created_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        (patient_id, practice, provider, text(p, "facilityId"), user_id,
         text(p, "authenticationId"), text(p, "deviceId"), dos, admit, ref_id,
         text(p, "referringProvider"), text(p, "selfPay"), text(p, "Insurance"),
         text(p, "responsibility"), stamp))
    claim_id = cur.lastrowid
    claim_number = "CLM%06d" % claim_id
    db.execute("UPDATE claims SET claim_number=? WHERE id=?", (claim_number, claim_id))
    icds = p.get("AddedIcds") or []
    cpts = p.get("AddedCpts") or []
    notes = p.get("NotesList") or []
    if not all(isinstance(x, list) for x in (icds, cpts, notes)):
        raise BadRequest("AddedIcds, AddedCpts and NotesList must be lists")
    for pos, icd in enumerate(icds, 1):
        if not isinstance(icd, dict) or not text(icd, "id"):
            raise BadRequest("each AddedIcds entry needs an id")
        db.execute("INSERT INTO claim_icds VALUES (?,?,?)", (claim_id, pos, text(icd, "id")))
    for pos, cpt in enumerate(cpts, 1):
        if not isinstance(cpt, dict) or not text(cpt, "id"):
            raise BadRequest("each AddedCpts entry needs an id")
        line = db.execute(
            "INSERT INTO claim_lines (claimId, position, cptHcpcs, units, modifier1, modifier2, "
            "modifier3, modifier4) VALUES (?,?,?,?,?,?,?,?)",
            (claim_id, pos, text(cpt, "id"), text(cpt, "units") or "1",
             *(text(cpt, "modifier%d" % i) for i in range(1, 5)))).lastrowid
        for ptr in cpt.get("icds") or []:
            if not isinstance(ptr, dict):
                raise BadRequest("icd pointers must be objects")
            db.execute("INSERT INTO claim_line_icds VALUES (?,?,?)",
                       (line, text(ptr, "code"), need_int(ptr, "location")))
    note_count = 0
    for n in notes:
        if not isinstance(n, dict):
            raise BadRequest("each NotesList entry must be an object")
        if n.get("action", "new") != "new":
            continue
        db.execute(
            "INSERT INTO notes (patientId, claim_id, claim_number, title, content, "
            "follow_up_content, notes_type, patient_notes_type, notes_type_id, created_by, "
            "updated_by, created_at, updated_at, deleted_at, date, date_of_service, denial_date, "
            "denial_check_no, denial_billed_to, denial_description) "
            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            (patient_id, claim_id, claim_number, text(n, "title"), text(n, "content"),
             text(n, "follow_up_content"), text(n, "notesType"),
             text(n, "patient_notes_type") or "claim_note", text(n, "notes_type_id"),
             text(n, "created_by") or str(user_id), text(n, "updated_by"), stamp, stamp, "",
             stamp, dos, "", "", "", ""))
        note_count += 1
    self_pay = text(p, "selfPay")
    db.execute("UPDATE patients SET lastModifiedDate=?, is_self_pay=coalesce(nullif(?,''), "
               "is_self_pay) WHERE id=?", (stamp, self_pay, patient_id))
    return "Claim saved", {
        "claimsStatus": {"claim_id": claim_id, "icds": len(icds), "cpts": len(cpts),
                         "newPatient": created},
        "notesStatus": {"inserted": note_count},
        "patientId": str(patient_id), "claim_number": claim_number}


def ep_updatepatientimg(db, body):
    items = body.get("patientDatas")
    if not isinstance(items, list) or not items:
        raise BadRequest("patientDatas is required")
    updated = []
    for item in items:
        if not isinstance(item, dict):
            raise BadRequest("patientDatas entries must be objects")
        patient = get_patient(db, need_int(item, "patient_id"))
        image = text(item, "patient_image")
        if not image:
            continue
        m = re.match(r"^data:image/([a-zA-Z0-9.+-]+);base64,(.*)$", image, re.S)
        if not m or m.group(1).lower() not in IMAGE_EXTENSIONS:
            raise BadRequest("patient_image must be a data:image/...;base64 URI")
        try:
            data = base64.b64decode(re.sub(r"\s", "", m.group(2)), validate=True)
        except (binascii.Error, ValueError):
            raise BadRequest("patient_image is not valid base64")
        if not data:
            raise BadRequest("patient_image is empty")
        rel = "photos/%d/%s.%s" % (patient["id"], uuid.uuid4().hex,
                                   IMAGE_EXTENSIONS[m.group(1).lower()])
        db.store.save_file(rel, data)
        db.execute("UPDATE patients SET image=?, lastModifiedDate=? WHERE id=?",
                   (rel, now(), patient["id"]))
        updated.append({"patient_id": patient["id"], "image_tag": file_url(rel)})
    return "Patient image updated", {"patientDatas": updated}


def ep_getdocumentcategory(db, body):
    practice = need_int(body, "practiceId")
    rows = db.execute("SELECT * FROM document_categories WHERE practiceId=? AND (deleted_at IS "
                      "NULL OR deleted_at='') ORDER BY category_value", (practice,)).fetchall()
    return "Document categories", {"documentCategories": [pick(r, CATEGORY_KEYS) for r in rows]}


def ep_documentupload(db, fields, upload):
    """fields: text parts; upload: (original filename, bytes) of document_file."""
    if upload is None:
        raise BadRequest("document_file is required")
    original, data = upload
    original = os.path.basename((original or "").replace("\\", "/"))
    ext = original.rsplit(".", 1)[-1].lower() if "." in original else ""
    if ext not in DOC_EXTENSIONS:
        raise BadRequest("File type not allowed")
    patient = get_patient(db, need_int(fields, "patientId"))
    practice = need_int(fields, "practiceId", patient["practiceId"])
    if practice != patient["practiceId"]:
        raise BadRequest("Patient not found")
    claim = None
    if text(fields, "claim_number"):
        claim = db.execute("SELECT * FROM claims WHERE claim_number=? AND patientId=?",
                           (text(fields, "claim_number"), patient["id"])).fetchone()
        if claim is None:
            raise BadRequest("Unknown claim_number for this patient")
    cat = None
    if text(fields, "category_id"):
        cat = db.execute("SELECT * FROM document_categories WHERE id=? AND practiceId=?",
                         (text(fields, "category_id"), practice)).fetchone()
    if cat is None and text(fields, "category_key"):
        cat = db.execute("SELECT * FROM document_categories WHERE category_key=? AND "
                         "practiceId=?", (text(fields, "category_key"), practice)).fetchone()
    if cat is None:
        raise BadRequest("Unknown document category")
    user_id = text(fields, "user_id")
    user = db.execute("SELECT emailId FROM users WHERE userId=?", (user_id,)).fetchone()
    folder = "%sdocuments/%d/" % (FILES_PREFIX, patient["id"])
    stored = "%s.%s" % (uuid.uuid4().hex, ext)
    db.store.save_file(folder[len(FILES_PREFIX):] + stored, data)
    stamp = now()
    row = {
        "patientId": patient["id"], "practice_id": practice, "type_id": cat["category_key"],
        "document_type": cat["category_value"], "document_sub_type": "",
        "clinical_note": text(fields, "document_notes"), "main_type_id": "", "temp_type_id": "",
        "claim_id": claim["id"] if claim else None,
        "facility_id": claim["facilityId"] if claim else "",
        "provider_id": str(claim["providerId"]) if claim else str(patient["providerId"] or ""),
        "dos": claim["dos"] if claim else "", "upload_type": "app", "document_path": folder,
        "document_extension": ext, "document_domain": PUBLIC_BASE,
        "title": text(fields, "title") or original, "description": "",
        "category": cat["category_value"], "document_categories_id": str(cat["id"]),
        "filename": stored, "filesize": str(len(data)),
        "user_email": user["emailId"] if user else "",
        "mime": mimetypes.guess_type(original)[0] or "application/octet-stream",
        "original_filename": original, "created_at": stamp, "updated_at": stamp,
        "created_by": user_id, "updated_by": user_id, "deleted_at": ""}
    cur = db.execute("INSERT INTO documents (%s) VALUES (%s)" % (
        ",".join(row), ",".join("?" * len(row))), list(row.values()))
    return "Document uploaded", {"documentId": cur.lastrowid,
                                 "url": "%s/%s%s" % (PUBLIC_BASE, folder, stored)}


ENDPOINTS = {
    "getlogin": ep_getlogin, "login": ep_login, "forgotpassword": ep_forgotpassword,
    "GetAppData": ep_getappdata, "getFacilityList": ep_getfacilitylist,
    "getPatientList": ep_getpatientlist, "getPatientDetails": ep_getpatientdetails,
    "searchIcdDatas": ep_searchicddatas, "getMapedModifierWithCpt": ep_getmapedmodifierwithcpt,
    "addNewClaims": ep_addnewclaims, "updatePatientImg": ep_updatepatientimg,
    "getDocumentCategory": ep_getdocumentcategory,
    "getCptAndIcdWithLastModifiedDate": ep_getcptandicd,
}


# ---------------------------------------------------------------- HTTP

def parse_multipart(content_type, raw):
    """Returns (text fields, (filename, bytes) of document_file or None)."""
    if "multipart/form-data" not in content_type.lower() or "boundary=" not in content_type:
        raise BadRequest("documentUpload expects multipart/form-data with a boundary")
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode("latin-1") + b"\r\nMIME-Version: 1.0\r\n\r\n" + raw)
    if not msg.is_multipart():
        raise BadRequest("Malformed multipart body")
    fields, upload = {}, None
    for part in msg.iter_parts():
        name = part.get_param("name", header="content-disposition")
        if not name:
            continue
        payload = part.get_payload(decode=True) or b""
        if name == "document_file":
            upload = (part.get_filename() or "", payload)
        else:
            fields[name] = payload.decode(part.get_content_charset() or "utf-8", "replace")
    return fields, upload


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 120
    server_version = "ChargeStub/1.0"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (now(), fmt % args))

    def send(self, code, data, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def send_json(self, obj):
        self.send(200, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8")

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(out)
                out += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        path = self.path.split("?", 1)[0]
        rel = path[len("/" + FILES_PREFIX):] if path.startswith("/" + FILES_PREFIX) else None
        full = self.server.store.file_path(rel) if rel else None
        if full is None:
            return self.send(404, b"Not found\n", "text/plain")
        with open(full, "rb") as f:
            data = f.read()
        self.send(200, data, mimetypes.guess_type(full)[0] or "application/octet-stream")

    do_HEAD = do_GET

    def do_POST(self):
        try:
            raw = self.read_body()
        except (ValueError, OSError):
            self.close_connection = True
            return self.send_json({"status": 1, "statusMessage": "Unreadable request body"})
        path = self.path.split("?", 1)[0]
        name = path[len(PREFIX):].strip("/") if path.startswith(PREFIX) else None
        if name != "documentUpload" and name not in ENDPOINTS:
            return self.send_json({"status": 1, "statusMessage": "Unknown endpoint %s" % path})
        try:
            if name == "documentUpload":
                args = parse_multipart(self.headers.get("Content-Type", ""), raw)
                func = ep_documentupload
            else:
                if name == "getlogin" and not raw.strip():
                    body = {}
                else:
                    try:
                        body = json.loads(raw.decode("utf-8"))
                    except (UnicodeDecodeError, ValueError) as e:
                        raise BadRequest("Malformed request body: %s" % e)
                    if not isinstance(body, dict):
                        raise BadRequest("Malformed request body: expected a JSON object")
                args = (body,)
                func = ENDPOINTS[name]
            message, payload = self.server.store.run(func, *args)
            out = {"status": 0, "statusMessage": message}
            out.update(payload)
        except BadRequest as e:
            out = {"status": 1, "statusMessage": str(e)}
        except Exception as e:  # an internal error still answers the envelope
            self.log_error("error in %s: %r", name, e)
            out = {"status": 1, "statusMessage": "Server error: %s" % e}
        self.send_json(out)


class TLSServer(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, addr, store, ctx):
        super().__init__(addr, Handler)
        self.store, self.ctx = store, ctx

    def get_request(self):
        sock, addr = self.socket.accept()
        # The handshake runs in the handler thread, so a slow client cannot block accept().
        return self.ctx.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), addr

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ssl.SSLError, ConnectionError, TimeoutError)):
            super().handle_error(request, client_address)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Test stand-in for the practice server")
    ap.add_argument("--addr", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--db", default="data.sqlite")
    ap.add_argument("--files", default="files")
    ap.add_argument("--seed", default=os.path.join(here, "seed.json"))
    a = ap.parse_args()
    store = Store(a.db, a.files, a.seed)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    server = TLSServer((a.addr, a.port), store, ctx)
    print("stand-in practice server on https://%s:%d (db %s, files %s)"
          % (a.addr, a.port, a.db, store.files_dir), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
