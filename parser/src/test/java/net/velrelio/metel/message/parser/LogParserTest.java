/*
 * Tests how LogParser.Parse turns one JSON log into an ordered list of MySQL upserts. Each upsert
 * adds to counters in a row keyed by month and, depending on the table, by oid, user_id, rno,
 * doc_type and similar ids. Every test builds its log through parse, so all share one timestamp
 * and the same field values. Most go through assertFamily, which also checks the output when oid
 * and userId are left out. Because the lists are compared for equality, the order total_, then
 * organ_, then user_ is part of what is checked.
 */
package net.velrelio.metel.message.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LogParserTest {

    /**
     * JSON fragment spliced in before the closing brace, so it starts with a comma. o1 shows up as
     * `oid`='o1' and u1 as `user_id`='u1'.
     */
    static final String IDS = ",\"oid\":\"o1\",\"userId\":\"u1\"";

    /** A log of the given event in mid-March 2019, so its month is 1903 in every zone. */
    static List<String> parse(String evnt, String more) {
        // evnt is pasted in unescaped, so event names used here must not contain quotes. The
        // timestamp falls in March 2019 and appears as `month`='1903', two-digit year then month.
        // The other fields map to rno, resource_id, school_id, code (from category) and doc_type.
        return LogParser.Parse("{\"evnt\":\"" + evnt + "\",\"time\":1553829902953,\"rno\":\"r1\",\"resourceId\":\"v1\","
                + "\"schoolId\":\"s1\",\"category\":\"c1\",\"doctype\":\"d1\"" + more + "}");
    }

    /** The statements for a log with oid and userId; without them only the total_ ones stay. */
    static void assertFamily(String evnt, String... expected) {
        // Compares the whole list, so a statement that is missing, added or moved fails the test.
        assertEquals(List.of(expected), parse(evnt, IDS));
        // Without ids, the expected list is the same list filtered to the total_ statements,
        // keeping their relative order. For download, that leaves total_click_count then
        // total_doctype.
        assertEquals(Stream.of(expected).filter(s -> s.startsWith("insert into total_")).toList(), parse(evnt, ""));
    }

    @Test
    void login() {
        // Unlike the other events, login's total row bumps only its own column and not all_event.
        // The organ and user rows bump times_login and times_total.
        assertFamily("login",
                "insert into total_click_count set login=login+1,`month`='1903' on duplicate key update login=login+1",
                "insert into organ_click_count set times_login=times_login+1,times_total=times_total+1,`month`='1903',`oid`='o1' on duplicate key update times_login=times_login+1,times_total=times_total+1",
                "insert into user_click_count set times_login=times_login+1,times_total=times_total+1,`month`='1903',`user_id`='u1' on duplicate key update times_login=times_login+1,times_total=times_total+1");
    }

    @Test
    void download() {
        // Download adds a doctype row at each level, keyed by doc_type d1, next to the click-count
        // row.
        assertFamily("download",
                "insert into total_click_count set resource_download=resource_download+1,all_event=all_event+1,`month`='1903' on duplicate key update resource_download=resource_download+1,all_event=all_event+1",
                "insert into total_doctype set times=times+1,`month`='1903',`doc_type`='d1' on duplicate key update times=times+1",
                "insert into organ_click_count set times_download=times_download+1,times_total=times_total+1,`month`='1903',`oid`='o1' on duplicate key update times_download=times_download+1,times_total=times_total+1",
                "insert into organ_doctype set times=times+1,`month`='1903',`oid`='o1',`doc_type`='d1' on duplicate key update times=times+1",
                "insert into user_click_count set times_download=times_download+1,times_total=times_total+1,`month`='1903',`user_id`='u1' on duplicate key update times_download=times_download+1,times_total=times_total+1",
                "insert into user_doctype set times=times+1,`month`='1903',`user_id`='u1',`doc_type`='d1' on duplicate key update times=times+1");
    }

    @Test
    void detail() {
        // Detail yields twelve statements, four per level: click count, course by rno, school by
        // school_id, and subject, whose code column takes the log's category.
        assertFamily("detail",
                "insert into total_click_count set course_detail=course_detail+1,all_event=all_event+1,`month`='1903' on duplicate key update course_detail=course_detail+1,all_event=all_event+1",
                "insert into total_course set times=times+1,`rno`='r1',`month`='1903' on duplicate key update times=times+1",
                "insert into total_school set times=times+1,`month`='1903',`school_id`='s1' on duplicate key update times=times+1",
                "insert into total_subject set times=times+1,`code`='c1',`month`='1903' on duplicate key update times=times+1",
                "insert into organ_click_count set times_detail=times_detail+1,times_total=times_total+1,`month`='1903',`oid`='o1' on duplicate key update times_detail=times_detail+1,times_total=times_total+1",
                "insert into organ_course set times=times+1,`rno`='r1',`month`='1903',`oid`='o1' on duplicate key update times=times+1",
                "insert into organ_school set times=times+1,`month`='1903',`school_id`='s1',`oid`='o1' on duplicate key update times=times+1",
                "insert into organ_subject set times=times+1,`code`='c1',`month`='1903',`oid`='o1' on duplicate key update times=times+1",
                "insert into user_click_count set times_detail=times_detail+1,times_total=times_total+1,`month`='1903',`user_id`='u1' on duplicate key update times_detail=times_detail+1,times_total=times_total+1",
                "insert into user_course set times=times+1,`rno`='r1',`month`='1903',`user_id`='u1' on duplicate key update times=times+1",
                "insert into user_school set times=times+1,`month`='1903',`school_id`='s1',`user_id`='u1' on duplicate key update times=times+1",
                "insert into user_subject set times=times+1,`code`='c1',`month`='1903',`user_id`='u1' on duplicate key update times=times+1");
    }

    @Test
    void play() {
        // For plays, the total level counts one play per resource. The organ and user levels add 5
        // to the seconds columns even though this log has no duration field, and their click-count
        // rows leave times_total alone. The order of the key columns differs between organ_video
        // and user_video.
        assertFamily("play-vi",
                "insert into total_click_count set video_play=video_play+1,all_event=all_event+1,`month`='1903' on duplicate key update video_play=video_play+1,all_event=all_event+1",
                "insert into total_video set times_play=times_play+1,`month`='1903',`resource_id`='v1' on duplicate key update times_play=times_play+1",
                "insert into organ_click_count set seconds_video=seconds_video+5,`month`='1903',`oid`='o1' on duplicate key update seconds_video=seconds_video+5",
                "insert into organ_video set seconds_play=seconds_play+5, times_play=times_play+1,`month`='1903',`resource_id`='v1',`oid`='o1' on duplicate key update seconds_play=seconds_play+5, times_play=times_play+1",
                "insert into user_click_count set seconds_video=seconds_video+5,`month`='1903',`user_id`='u1' on duplicate key update seconds_video=seconds_video+5",
                "insert into user_video set seconds_play=seconds_play+5, times_play=times_play+1,`month`='1903',`user_id`='u1',`resource_id`='v1' on duplicate key update seconds_play=seconds_play+5, times_play=times_play+1");
        assertFamily("play-au",
                "insert into total_click_count set audio_play=audio_play+1,all_event=all_event+1,`month`='1903' on duplicate key update audio_play=audio_play+1,all_event=all_event+1",
                "insert into total_audio set times_play=times_play+1,`month`='1903',`resource_id`='v1' on duplicate key update times_play=times_play+1",
                "insert into organ_click_count set seconds_audio=seconds_audio+5,`month`='1903',`oid`='o1' on duplicate key update seconds_audio=seconds_audio+5",
                "insert into organ_audio set seconds_play=seconds_play+5, times_play=times_play+1,`month`='1903',`resource_id`='v1',`oid`='o1' on duplicate key update seconds_play=seconds_play+5, times_play=times_play+1",
                "insert into user_click_count set seconds_audio=seconds_audio+5,`month`='1903',`user_id`='u1' on duplicate key update seconds_audio=seconds_audio+5",
                "insert into user_audio set seconds_play=seconds_play+5, times_play=times_play+1,`month`='1903',`user_id`='u1',`resource_id`='v1' on duplicate key update seconds_play=seconds_play+5, times_play=times_play+1");
    }

    @Test
    void page() {
        // Page events fill only total_click_count, so the check without ids expects the same
        // single statement. page-nav-subject lands in column page_subject, dropping the nav part.
        assertFamily("page_home",
                "insert into total_click_count set page_home=page_home+1,all_event=all_event+1,`month`='1903' on duplicate key update page_home=page_home+1,all_event=all_event+1");
        assertFamily("page-nav-subject",
                "insert into total_click_count set page_subject=page_subject+1,all_event=all_event+1,`month`='1903' on duplicate key update page_subject=page_subject+1,all_event=all_event+1");
    }

    @Test
    void search() {
        // The same event is counted as search_fast in the total row but as times_search in the
        // organ and user rows.
        assertFamily("search-fast",
                "insert into total_click_count set search_fast=search_fast+1,all_event=all_event+1,`month`='1903' on duplicate key update search_fast=search_fast+1,all_event=all_event+1",
                "insert into organ_click_count set times_search=times_search+1,times_total=times_total+1,`month`='1903',`oid`='o1' on duplicate key update times_search=times_search+1,times_total=times_total+1",
                "insert into user_click_count set times_search=times_search+1,times_total=times_total+1,`month`='1903',`user_id`='u1' on duplicate key update times_search=times_search+1,times_total=times_total+1");
    }

    @Test
    void unknownOrEmptyEventYieldsNothing() {
        // An event with no mapping gives an empty list rather than an error, even when ids are
        // present.
        assertEquals(List.of(), parse("logout", IDS));
        assertEquals(List.of(), parse("", IDS));
    }

    @Test
    void readsIdsAndEventNames() {
        // Whitespace-only ids count as absent, so only the total_ statements remain.
        assertEquals(parse("login", ""), parse("login", ",\"oid\":\" \",\"userId\":\"  \""));
        // Event names are matched ignoring case, and '_' and '-' are interchangeable, so PAGE_HOME
        // gives the same statements as page-home.
        assertEquals(parse("page-home", IDS), parse("PAGE_HOME", IDS));
        // Index 1 is the organ_click_count row, since login puts its total row first and this log
        // has no userId. The quote in o'1 is doubled in the SQL literal.
        assertTrue(parse("login", ",\"oid\":\"o'1\"").get(1).contains("`oid`='o''1'"));
    }
}
