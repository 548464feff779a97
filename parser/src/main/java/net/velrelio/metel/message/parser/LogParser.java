/*
 * Turns one JSON log event into a list of MySQL upsert statements that bump monthly counters.
 * Parse deserializes the event, normalizes its name and picks a branch by event type. Each branch
 * pairs an increment list from add1, fs5 or a literal with a key list from where, and makeSql
 * joins them. Every branch writes to total_click_count, while organization and user rows are added
 * only for a non-blank oid or userId. The helpers are stateless statics.
 */
package net.velrelio.metel.message.parser;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LogParser {
    public static List<String> Parse(String model) {
        MeTeLLogV1 log = new Gson().fromJson(model, MeTeLLogV1.class);

        // Target tables: total_* rows are matched by month plus at most one dimension, organ_*
        // rows also by oid, user_* rows also by user_id.
        final String TOTAL_CLICK_COUNT = "total_click_count";
        final String TOTAL_COURSE = "total_course";
        final String TOTAL_DOCTYPE = "total_doctype";
        final String TOTAL_SUBJECT = "total_subject";
        final String TOTAL_SCHOOL = "total_school";
        final String ORGAN_CLICK_COUNT = "organ_click_count";
        final String ORGAN_COURSE = "organ_course";
        final String ORGAN_SUBJECT = "organ_subject";
        final String ORGAN_SCHOOL = "organ_school";
        final String ORGAN_DOCTYPE = "organ_doctype";
        final String USER_CLICK_COUNT = "user_click_count";
        final String USER_COURSE = "user_course";
        final String USER_SUBJECT = "user_subject";
        final String USER_SCHOOL = "user_school";
        final String USER_DOCTYPE = "user_doctype";

        List<String> sqls = new ArrayList<>();
        // Key shared by every statement: the event time as four digits, two-digit year then
        // two-digit month.
        String month = monthUtil(log.time);
        // These flags gate the organization and user statements; a null, empty or whitespace-only
        // id skips that level entirely.
        boolean isOid = existKey(log.oid);
        boolean isUid = existKey(log.userId);

        String oid = log.oid;
        String uid = log.userId;
        String rno = log.rno;
        String rid = log.resourceId;
        String category = log.category;
        String sid = log.schoolId;
        String doctype = log.doctype;
        // E.g. "PLAY_VI" becomes "play-vi"; null becomes "".
        String evnt = getEventKey(log.evnt);

        // A substring test against the comma-joined list, not a whole-name match, so any fragment
        // of it, including "", also passes; "" then matches no branch and the list comes back
        // empty.
        if ("login,detail,download,play-vi,play-au,page-home,page-well,page-nav-subject,page-nav-school,page-ap,page-standard,page-structuring,search-fast,search-adv,search-other".indexOf(evnt) < 0) {
            return sqls;
        }

        if ("login".equals(evnt)) {
            String fs;
            String where;

            // Totals count logins in column login; organization and user rows increment both
            // times_login and times_total, so times_total sums all counted kinds.
            fs = add1("login");
            where = where(month, "", "", "", "", "", "", "");
            sqls.add(makeSql(TOTAL_CLICK_COUNT, fs, where));

            if (isOid) {
                fs = add1("times_login,times_total");
                where = where(month, "", oid, "", "", "", "", "");
                sqls.add(makeSql(ORGAN_CLICK_COUNT, fs, where));
            }

            if (isUid) {
                fs = add1("times_login,times_total");
                where = where(month, uid, "", "", "", "", "", "");
                sqls.add(makeSql(USER_CLICK_COUNT, fs, where));

            }

        } else if ("download".equals(evnt)) {
            String fs;
            String where;

            fs = add1("resource_download,all_event");
            where = where(month, "", "", "", "", "", "", "");
            sqls.add(makeSql(TOTAL_CLICK_COUNT, fs, where));

            // If doctype is null or empty, where drops doc_type and the row is matched by month
            // alone.
            fs = add1("times");
            where = where(month, "", "", "", "", "", doctype, "");
            sqls.add(makeSql(TOTAL_DOCTYPE, fs, where));

            if (isOid) {
                fs = add1("times_download,times_total");
                where = where(month, "", oid, "", "", "", "", "");
                sqls.add(makeSql(ORGAN_CLICK_COUNT, fs, where));

                fs = add1("times");
                where = where(month, "", oid, "", "", "", doctype, "");
                sqls.add(makeSql(ORGAN_DOCTYPE, fs, where));
            }

            if (isUid) {
                fs = add1("times_download,times_total");
                where = where(month, uid, "", "", "", "", "", "");
                sqls.add(makeSql(USER_CLICK_COUNT, fs, where));

                fs = add1("times");
                where = where(month, uid, "", "", "", "", doctype, "");
                sqls.add(makeSql(USER_DOCTYPE, fs, where));
            }


        } else if ("detail".equals(evnt)) {
            String fs;
            String where;

            fs = add1("course_detail,all_event");
            where = where(month, "", "", "", "", "", "", "");
            sqls.add(makeSql(TOTAL_CLICK_COUNT, fs, where));

            // The same times=times+1 list serves the course, school and subject tables below; only
            // the key column changes (rno, school_id, or code from category).
            fs = add1("times");
            where = where(month, "", "", rno, "", "", "", "");
            sqls.add(makeSql(TOTAL_COURSE, fs, where));

            where = where(month, "", "", "", "", sid, "", "");
            sqls.add(makeSql(TOTAL_SCHOOL, fs, where));

            where = where(month, "", "", "", "", "", "", category);
            sqls.add(makeSql(TOTAL_SUBJECT, fs, where));

            if (isOid) {
                fs = add1("times_detail,times_total");
                where = where(month, "", oid, "", "", "", "", "");
                sqls.add(makeSql(ORGAN_CLICK_COUNT, fs, where));

                fs = add1("times");
                where = where(month, "", oid, rno, "", "", "", "");
                sqls.add(makeSql(ORGAN_COURSE, fs, where));

                where = where(month, "", oid, "", "", sid, "", "");
                sqls.add(makeSql(ORGAN_SCHOOL, fs, where));

                where = where(month, "", oid, "", "", "", "", category);
                sqls.add(makeSql(ORGAN_SUBJECT, fs, where));
            }

            if (isUid) {
                fs = add1("times_detail,times_total");
                where = where(month, uid, "", "", "", "", "", "");
                sqls.add(makeSql(USER_CLICK_COUNT, fs, where));

                fs = add1("times");
                where = where(month, uid, "", rno, "", "", "", "");
                sqls.add(makeSql(USER_COURSE, fs, where));

                where = where(month, uid, "", "", "", sid, "", "");
                sqls.add(makeSql(USER_SCHOOL, fs, where));

                where = where(month, uid, "", "", "", "", "", category);
                sqls.add(makeSql(USER_SUBJECT, fs, where));
            }

        } else if (evnt.startsWith("play-")) {
            String fs;
            String where;

            // "play-vi" becomes "video" and "play-au" becomes "audio", giving columns such as
            // video_play and tables total_video, organ_video and user_video.
            evnt = getEventParam(evnt);

            fs = add1(evnt + "_play,all_event");
            where = where(month, "", "", "", "", "", "", "");
            sqls.add(makeSql(TOTAL_CLICK_COUNT, fs, where));

            fs = add1("times_play");
            where = where(month, "", "", "", rid, "", "", "");
            sqls.add(makeSql("total_" + evnt, fs, where));

            if (isOid) {
                // Each play event counts as five seconds, e.g. seconds_video=seconds_video+5;
                // plays add nothing to times_total in the click tables.
                fs = fs5("seconds_" + evnt);
                where = where(month, "", oid, "", "", "", "", "");
                sqls.add(makeSql(ORGAN_CLICK_COUNT, fs, where));

                // Written by hand because it mixes a +5 and a +1 term, while add1 only produces +1
                // terms.
                fs = "seconds_play=seconds_play+5, times_play=times_play+1";
                where = where(month, "", oid, "", rid, "", "", "");
                sqls.add(makeSql("organ_" + evnt, fs, where));
            }
            if (isUid) {
                fs = fs5("seconds_" + evnt);
                where = where(month, uid, "", "", "", "", "", "");
                sqls.add(makeSql(USER_CLICK_COUNT, fs, where));

                fs = "seconds_play=seconds_play+5, times_play=times_play+1";
                where = where(month, uid, "", "", rid, "", "", "");
                sqls.add(makeSql("user_" + evnt, fs, where));
            }

        } else if (evnt.startsWith("page-")) {
            String fs;
            String where;

            // E.g. "page-nav-subject" gives column page_subject and "page-home" gives page_home;
            // page views update only the total table.
            evnt = getEventParam(evnt);

            fs = add1("page_" + evnt + ",all_event");
            where = where(month, "", "", "", "", "", "", "");
            sqls.add(makeSql(TOTAL_CLICK_COUNT, fs, where));

        } else if (evnt.startsWith("search-")) {
            String fs;
            String where;

            // E.g. "search-adv" gives column search_adv; organization and user rows count every
            // search kind together in times_search.
            evnt = getEventParam(evnt);

            fs = add1("search_" + evnt + ",all_event");
            where = where(month, "", "", "", "", "", "", "");
            sqls.add(makeSql(TOTAL_CLICK_COUNT, fs, where));

            if (isOid) {
                fs = add1("times_search,times_total");
                where = where(month, "", oid, "", "", "", "", "");
                sqls.add(makeSql(ORGAN_CLICK_COUNT, fs, where));
            }

            if (isUid) {
                fs = add1("times_search,times_total");
                where = where(month, uid, "", "", "", "", "", "");
                sqls.add(makeSql(USER_CLICK_COUNT, fs, where));
            }
        }

        return sqls;
    }

    /**
     * E.g. "a,b" gives "a=a+1,b=b+1".
     */
    static String add1(String fields) {
        return increment(fields.split(","));
    }


    static String fs5(String field) {
        return field + "=" + field + "+5";
    }

    /**
     * Null or blank names are skipped; if none remain the result is "", which makes makeSql return
     * "".
     */
    static String increment(String... fs) {
        List<String> list = new ArrayList<>();
        for (String f : fs) {
            if (null != f && !"".equals(f.trim())) {
                list.add(f + "=" + f + "+1");
            }
        }
        if (list.size() > 0) {
            return String.join(",", list);
        }
        return "";
    }

    /**
     * The same increments go into the insert list and the update clause, so a repeat event with
     * the same key columns updates the row instead of adding one, provided the table has a unique
     * key over them. E.g. fs "times=times+1" and where "`oid`='o1'" give: insert into organ_course
     * set times=times+1,`oid`='o1' on duplicate key update times=times+1.
     */
    static String makeSql(String table, String fs, String where) {
        if (!"".equals(fs) && !"".equals(where)) {
            return "insert into " + table + " set " + fs + "," + where + " on duplicate key update " + fs;
        }
        return "";
    }

    /**
     * Positional arguments, in this order, map to the columns month, user_id, oid, rno,
     * resource_id, school_id, doc_type and code; callers pass "" for unused slots.
     */
    static String where(String month, String uid, String oid, String rno, String rid, String sid, String doctype, String category) {
        HashMap<String, String> map = new HashMap<>();
        if (null != month && !"".equals(month)) {
            map.put("month", month);
        }

        if (null != uid && !"".equals(uid)) {
            map.put("user_id", uid);
        }

        if (null != oid && !"".equals(oid)) {
            map.put("oid", oid);
        }

        if (null != rno && !"".equals(rno)) {
            map.put("rno", rno);
        }

        // Unlike month, uid, oid and rno, these fields are added when empty too; condition() later
        // drops empty values anyway.
        if (null != rid) {
            map.put("resource_id", rid);
        }

        if (null != sid) {
            map.put("school_id", sid);
        }

        if (null != doctype) {
            map.put("doc_type", doctype);
        }

        if (null != category) {
            map.put("code", category);
        }

        return condition(map);
    }

    /**
     * Joins column='value' pairs with commas for an INSERT SET list, skipping blank keys or
     * values; an all-blank map gives "". HashMap order sets the column order, which SET does not
     * depend on.
     */
    static String condition(HashMap<String, String> map) {
        List<String> list = new ArrayList<>();

        map.forEach((k, v) -> {
            if (null != k && !"".equals(k.trim()) &&
                    null != v && !"".equals(v.trim())) {
                // escape the value so it cannot break out of the quoted literal
                String escaped = v.replace("\\", "\\\\").replace("'", "''");
                // E.g. O'Brien becomes O''Brien and a\b becomes a\\b inside the quotes; backticks
                // quote the fixed column name.
                list.add("`" + k + "`='" + escaped + "'");
            }
        });

        if (list.size() > 0) {
            return String.join(",", list);
        }

        return "";
    }

    /**
     * Uses the JVM default time zone, so an event near a month boundary can fall into different
     * months on hosts in different zones.
     */
    static String monthUtil(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyMM");
        return formatter.format(date);
    }

    static boolean existKey(Object k) {
        return (null != k && !"".equals(k.toString().trim()));
    }

    /**
     * Trims, lower-cases and turns underscores into dashes so names like "Search_Fast" match the
     * accepted list.
     */
    static String getEventKey(Object k) {
        if (null == k) {
            return "";
        }

        return k.toString().trim().toLowerCase().replace("_", "-");
    }

    /**
     * Returns the part after the first dash, with short forms expanded, e.g. "play-au" gives
     * "audio" and "page-nav-school" gives "school"; a key without a dash comes back unchanged.
     */
    static String getEventParam(String key) {

        if (key.indexOf("-") > -1) {
            String substring = key.substring(key.indexOf("-") + 1);

            switch (substring) {
                case "au":
                    key = "audio";
                    break;
                case "vi":
                    key = "video";
                    break;
                case "nav-subject":
                    key = "subject";
                    break;
                case "nav-school":
                    key = "school";
                    break;
                case "nav-dep":
                    key = "dep";
                    break;
                default:
                    key = substring;
            }
        }

        return key;
    }
}
