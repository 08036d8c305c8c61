// Stand-in for the app's own back end (the game's server that ServerConfig.getSerAPI() and
// ServerConfig.getDollAPI() name; it is not rebuilt). A plain HTTP server on 127.0.0.1 that answers
// every request in the app's envelope {errno, error, data, authorizeToken, serverTime, serverTimeMs}
// with errno 0 (unless a test asked for an error: failNext) and the plainest data that the app's
// parsing code reads for that call (unless a test gave its own: answerNext): a visitor login that
// gives a user and a token, empty lists, and {} for anything else; under /images/ (the app's icon)
// it serves small plain PNGs, as it does the packs' images. It verifies nothing
// (the _sign of a request cannot be checked here) and prints each request it takes.
// Beside it, on another port of the same machine, an HTTPS side serves the game resource packs that
// /v3/api/game/resource names (the app takes them over https only), made at run time from the names of
// the files the games read, as plain placeholders; its certificate, made by the JDK's keytool when the
// stand-in starts, is in trustStore() for the device that runs the app to trust. The doll host itself
// is ClawDollGameStandIn (the game socket, over TLS with that certificate), which passes the doll REST
// calls here.
package com.pelnoren.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServerStandIn {

    private static final Map<String, Object> EMPTY = Collections.emptyMap();

    /**
     * Paths whose parsing code needs a list key to read the reply as an empty page (for example
     * RecentConversationsResponseEntity fails without "conversations"); the key is the one that
     * code reads. Any other path gets {}.
     */
    private static final Map<String, String[]> LIST_KEYS = new HashMap<>();

    static {
        LIST_KEYS.put("/api/login/histories", new String[]{"histories"});
        LIST_KEYS.put("/api/ai/chat/members", new String[]{"list"});
        LIST_KEYS.put("/api/room/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/room/tag/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/room/duet/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/room/family/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/parties", new String[]{"list"});
        LIST_KEYS.put("/api/notice", new String[]{"list"});
        LIST_KEYS.put("/v3/api/chat/rooms", new String[]{"rooms"});
        LIST_KEYS.put("/v3/api/gameplay/rooms", new String[]{"rooms"});
        LIST_KEYS.put("/v3/api/family/rooms", new String[]{"rooms"});
        LIST_KEYS.put("/v3/api/wantplay/summary", new String[]{"stat"});
        LIST_KEYS.put("/v2/api/feed/recommend", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/feed/news", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/feed/follows", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/feed/ranks", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/user/chat/conversations", new String[]{"conversations", "groups"});
        LIST_KEYS.put("/api/recommend/user", new String[]{"users"});
        LIST_KEYS.put("/v2/api/online/users", new String[]{"list"});
        LIST_KEYS.put("/api/my/banners", new String[]{"bannerPlays", "banners", "bannerSeats"});
        LIST_KEYS.put("/v2/api/user/activities", new String[]{"activities"});
        // RoomMicSequenceModel: the room's mic queue (GET) and the queue left after a removal (DELETE)
        LIST_KEYS.put("/api/room/micqueues", new String[]{"micQueue"});
    }

    /**
     * The game resource packs, by play mode: the images that the game's code shows (each one also in
     * every language's folder, where the game looks for its worded images), its Lottie animations,
     * its sounds and (singer duel) its videos. The names are those that SingerDuelConfig and
     * SharkBiteConfig and their callers read.
     */
    private static final Map<String, String[]> PACKS = new HashMap<>();
    private static final String[] IMAGE_FOLDERS = {"default", "cn", "tw", "hk", "en"};
    /**
     * Besides every NAME.9.png, the images that the games show as nine-patches, whose chunk they read
     * (displayNineResource*, buildNineResourceDrawable): shark bite's play button's grey foreground
     * (SharkBitePlayingHolder) and its guide bubble's horn (SharkBitePressTeethHolder).
     */
    private static final java.util.Set<String> NINE_PATCHES = java.util.Set.of(
            "shark_bite_btn_masking_layer_min.webp", "shark_bite_guide_bubble_02_horn.webp");

    static {
        PACKS.put("singerduel", new String[]{"""
            music_killers_btn_1v1_match.webp music_killers_btn_1v1_select.webp music_killers_btn_2v2_match.webp
            music_killers_btn_2v2_select.webp music_killers_btn_match_friends.webp
            music_killers_btn_newbie_teaching.webp music_killers_btn_style.webp music_killers_count_btn_bg1.webp
            music_killers_home_img_glass.webp music_killers_home_img_stage.webp
            music_killers_icn_close_d_15b_80.webp music_killers_icn_element_examine.webp
            music_killers_icn_element_limit.webp music_killers_icn_element_pan.webp
            music_killers_icn_element_sing.webp music_killers_icn_element_snatch.webp
            music_killers_icn_guidesing_loading.webp music_killers_icn_loading02.webp
            music_killers_icn_panel_invite.webp music_killers_icn_question_white_44.webp
            music_killers_icn_tab_home_default.webp music_killers_icn_tab_home_selected.webp
            music_killers_icn_tab_ranking_default.webp music_killers_icn_tab_ranking_selected.webp
            music_killers_icn_tab_record_default.webp music_killers_icn_tab_record_selected.webp
            music_killers_icn_tab_room_default.webp music_killers_icn_tab_room_selected.webp
            music_killers_icn_vs01.webp music_killers_icon_prompt_robot.webp
            music_killers_img_action_bubble.9.png music_killers_img_card_back.webp
            music_killers_img_card_bubble.9.png music_killers_img_card_drop_me.webp
            music_killers_img_card_drop_other.webp music_killers_img_card_energy.webp
            music_killers_img_card_examine.webp music_killers_img_card_light.webp
            music_killers_img_card_limit.webp music_killers_img_card_pan.webp music_killers_img_card_pk.webp
            music_killers_img_card_sing.webp music_killers_img_card_snatch.webp music_killers_img_card_tilt.webp
            music_killers_img_decorate01.webp music_killers_img_die01.webp music_killers_img_head_default.webp
            music_killers_img_ranking_01.webp music_killers_img_ranking_02.webp
            music_killers_img_ranking_03.webp music_killers_img_ranking_empty01.webp
            music_killers_img_ranking_filling_blue_9.9.png music_killers_img_ranking_filling_red_9.9.png
            music_killers_img_ranking_shading01.webp music_killers_img_ranking_shading02.webp
            music_killers_img_record_blue_lost_9.9.png music_killers_img_record_blue_win_9.9.png
            music_killers_img_record_red_lost_9.9.png music_killers_img_record_red_win_9.9.png
            music_killers_img_settlement_defeat.webp music_killers_img_settlement_light_blue.webp
            music_killers_img_settlement_light_red.webp music_killers_img_settlement_win.webp
            music_killers_img_settlement_win_blue.webp music_killers_img_settlement_win_red.webp
            music_killers_img_shadow.webp music_killers_img_skill_base.webp music_killers_img_tiro_bubble.9.png
            music_killers_img_wipes.webp music_killers_introduce_btn_page.webp
            music_killers_introduce_btn_play.webp music_killers_introduce_img_logo.webp
            music_killers_introduce_img_page1.webp music_killers_introduce_img_page2.webp
            music_killers_introduce_img_page3.webp music_killers_introduce_img_page4.webp
            music_killers_introduce_img_page5.webp music_killers_introduce_img_page6.webp
            music_killers_introduce_img_page7.webp music_killers_introduce_img_panel.webp
            music_killers_introduce_img_style_panel.webp music_killers_panel_img_hint.webp
            music_killers_panel_word01.webp music_killers_panel_word02.webp music_killers_panel_word03.webp
            music_killers_panel_word04.webp music_killers_ranking_img_glass_01.webp
            music_killers_ranking_img_glass_02.webp music_killers_ranking_img_glass_03.webp
            music_killers_record_blueteam.webp music_killers_record_redteam.webp
            music_killers_record_word01.webp music_killers_room_blue_hp.webp music_killers_room_blue_hp_bg.webp
            music_killers_room_bottom_banner_yellow.9.png music_killers_room_bottom_bg.webp
            music_killers_room_bottom_bg_line.webp music_killers_room_btn_auxiliary.webp
            music_killers_room_btn_follow.9.png music_killers_room_btn_main.webp
            music_killers_room_btn_prepare.webp music_killers_room_btn_switch_style.webp
            music_killers_room_card_hint_arrow.webp music_killers_room_card_num0.webp
            music_killers_room_card_num1.webp music_killers_room_card_num2.webp
            music_killers_room_card_num3.webp music_killers_room_card_num4.webp
            music_killers_room_card_num5.webp music_killers_room_countdown_img_num1.webp
            music_killers_room_countdown_img_num2.webp music_killers_room_countdown_img_num3.webp
            music_killers_room_desktop_banner.webp music_killers_room_dying_banner_yellow.webp
            music_killers_room_icn_green_error.webp music_killers_room_icn_run.webp
            music_killers_room_icn_target_arrow.webp music_killers_room_icn_yellow_arrow_down.webp
            music_killers_room_icn_yellow_arrow_left.webp music_killers_room_icn_yellow_arrow_right.webp
            music_killers_room_img_choose_blue_large.webp music_killers_room_img_choose_blue_small.webp
            music_killers_room_img_choose_red_large.webp music_killers_room_img_choose_red_small.webp
            music_killers_room_img_desktop.webp music_killers_room_img_out.webp
            music_killers_room_img_phase_point.webp music_killers_room_null_hp.webp
            music_killers_room_red_hp.webp music_killers_room_red_hp_bg.webp
            music_killers_room_skill_detail_veins3.webp music_killers_room_skill_detail_veins4.webp
            music_killers_room_skill_detail_veins9.webp music_killers_room_top_red_light.webp
            music_killers_room_topic_icn_music.webp music_killers_text_img_blue.webp
            music_killers_text_img_bule_field.webp music_killers_text_img_bule_nosong.webp
            music_killers_text_img_bule_playing.webp music_killers_text_img_bule_turn.webp
            music_killers_text_img_bule_wins.webp music_killers_text_img_challengeupgrade.webp
            music_killers_text_img_defeat.webp music_killers_text_img_disablelead.webp
            music_killers_text_img_disablenarrowly.webp music_killers_text_img_eliminated.webp
            music_killers_text_img_eliminated_other.webp music_killers_text_img_filed.webp
            music_killers_text_img_filed_other.webp music_killers_text_img_grabbed.webp
            music_killers_text_img_neck.webp music_killers_text_img_neck_other.webp
            music_killers_text_img_no0.webp music_killers_text_img_no1.webp music_killers_text_img_no2.webp
            music_killers_text_img_no3.webp music_killers_text_img_no4.webp music_killers_text_img_no5.webp
            music_killers_text_img_no6.webp music_killers_text_img_no7.webp music_killers_text_img_no8.webp
            music_killers_text_img_no9.webp music_killers_text_img_nosing.webp
            music_killers_text_img_nosing_other.webp music_killers_text_img_nosong1.webp
            music_killers_text_img_nosong2.webp music_killers_text_img_out.webp
            music_killers_text_img_perfect_pass.webp music_killers_text_img_perfect_pass_other.webp
            music_killers_text_img_ready_grab.webp music_killers_text_img_red.webp
            music_killers_text_img_red_field.webp music_killers_text_img_red_nosong.webp
            music_killers_text_img_red_playing.webp music_killers_text_img_red_turn.webp
            music_killers_text_img_red_wins.webp music_killers_text_img_robbed.webp
            music_killers_text_img_round_double.webp music_killers_text_img_round_single.webp
            music_killers_text_img_selected.webp music_killers_text_img_successful.webp
            music_killers_text_img_successful_other.webp music_killers_text_img_switch_neck.webp
            music_killers_text_img_switch_perfect_pass.webp music_killers_text_img_switch_player.webp
            music_killers_text_img_switch_successful.webp music_killers_text_img_switch_team.webp
            music_killers_text_img_taken.webp music_killers_text_img_victory.webp num1.png num2.png num3.png
            num4.png
            """, """
            home_microphone01 round_tag singerduel_card_change singerduel_card_drop_me singerduel_card_drop_other
            singerduel_cardloot singerduel_dyingtips singerduel_energycard_hit singerduel_guidesing
            singerduel_healingtips singerduel_injury_slash singerduel_logo_light singerduel_match_loading
            singerduel_pancard_hit singerduel_ready_remind singerduel_select singerduel_select_arrow
            singerduel_selected singerduel_singcard_hit singerduel_thinking_default singerduel_waiting_dots
            """, """
            1ba41010d43d11eb8355a5f4244bb068.mp3 1bd868f0d43d11eb8355a5f4244bb068.mp3
            1c1aa950d43d11eb8355a5f4244bb068.mp3 Effect_turning_cards.mp3/effect_turning_cards.mp3
            Effect_laying_hand_card.mp3/effect_laying_hand_card.mp3 Effect_cards_to_energy.mp3/effect_cards_to_energy.mp3
            Effect_cards_to_sing.mp3/effect_cards_to_sing.mp3 Effect_cards_grabbing.mp3/effect_cards_grabbing.mp3
            Effect_cards_grabbed.mp3/effect_cards_grabbed.mp3 Effect_cards_to_pan.mp3/effect_cards_to_pan.mp3
            Effect_dying.mp3/effect_dying.mp3 Effect_healing.mp3/effect_healing.mp3
            Effect_dying_persistent.mp3/effect_dying_persistent.mp3 Effect_dying_gradient.mp3/effect_dying_gradient.mp3
            Effect_sing_success.mp3/effect_sing_success.mp3 Effect_sing_low_pass.mp3/effect_sing_low_pass.mp3
            Effect_sing_failed.mp3/effect_sing_failed.mp3 Effect_hp_decreased.mp3/effect_hp_decreased.mp3
            Effect_sing_card_hit.mp3/effect_sing_card_hit.mp3 Effect_grab_card_panel.mp3/effect_grab_card_panel.mp3
            Effect_pan_card_hit.mp3/effect_pan_card_hit.mp3 Effect_energy_card_hit.mp3/effect_energy_card_hit.mp3
            Effect_examine_card_self.mp3/effect_examine_card_self.mp3 Effect_your_turn.mp3/effect_your_turn.mp3
            Effect_start_singing.mp3/effect_start_singing.mp3 Effect_sing_card_skill.mp3/effect_sing_card_skill.mp3
            Effect_snatch_card_skill.mp3/effect_snatch_card_skill.mp3
            Effect_pan_card_skill.mp3/effect_pan_card_skill.mp3
            Effect_energy_card_skill.mp3/effect_energy_card_skill.mp3
            Effect_examine_card_skill.mp3/effect_examine_card_skill.mp3
            Effect_limit_grab_card_skill.mp3/effect_limit_grab_card_skill.mp3
            Effect_unused_31.mp3/effect_unused_31.mp3 Effect_discard_turn.mp3/effect_discard_turn.mp3
            Effect_sing_card_target.mp3/effect_sing_card_target.mp3
            Effect_pk_card_panel.mp3/effect_pk_card_panel.mp3 Effect_unused_35.mp3/effect_unused_35.mp3
            Effect_round_start.mp3/effect_round_start.mp3 Effect_sing_perfect_pass.mp3/effect_sing_perfect_pass.mp3
            Effect_pk_card_skill.mp3/effect_pk_card_skill.mp3
            """, """
            singerduel_banner_vs_1v1_264.mp4 singerduel_banner_vs_2v2_264.mp4 soundwave.mp4
            singerduel_banner_blue.mp4 singerduel_banner_grey.mp4 singerduel_banner_red.mp4
            singerduel_banner_round_tips.mp4 singerduel_banner_round.mp4 singerduel_banner_others_success.mp4
            singerduel_banner_others_red.mp4 singerduel_banner_others_grey.mp4 singerduel_banner_others_blue.mp4
            singerduel_banner_success.mp4 singerduel_banner_exchange_success.mp4
            singerduel_banner_exchange_other_success.mp4 singerduel_banner_exchange_pass.mp4
            singerduel_banner_exchange_other_pass.mp4 singerduel_banner_exchange_other_perfect_pass.mp4
            singerduel_banner_exchange_perfect_pass.mp4 singerduel_banner_other_pass.mp4 singerduel_banner_pass.mp4
            singerduel_banner_other_perfect_pass.mp4 singerduel_banner_perfect_pass.mp4 singerduel_lootcard_264.mp4
            singerduel_singcard_part1_264.mp4 singerduel_PKcard_264.mp4 singerduel_ultimategrabcar_264.mp4
            singerduel_energycard_part1_264.mp4 singerduel_pancard_part1_264.mp4 singerduel_examinecard_264.mp4
            singerduel_energycard_part2_264.mp4 singerduel_singcard_part2_264.mp4
            singerduel_pancard_part2-right_264.mp4 singerduel_pancard_part2-left_264.mp4
            singerduel_settlement_victory_dynamic_264_crf23.mp4 singerduel_settlement_fail_dynamic_264_crf23.mp4
            singerduel_settlement_red_dynamic_264_crf23.mp4 singerduel_settlement_blue_dynamic_264_crf23.mp4
            """});
        PACKS.put("sharkbite", new String[]{"""
            public_arrow_down_white_24.webp public_arrow_up_white_24.webp shark_bite_btn_cancel.webp
            shark_bite_btn_green.9.png shark_bite_btn_green_min.webp shark_bite_btn_masking_layer.9.png
            shark_bite_btn_masking_layer_min.webp shark_bite_btn_quickmatch.webp shark_bite_btn_red.webp
            shark_bite_btn_start_game.webp shark_bite_btn_teamup.webp shark_bite_btn_yellow.9.png
            shark_bite_btn_yellow_min.webp shark_bite_card_back.webp shark_bite_card_back_gray.webp
            shark_bite_card_danger.webp shark_bite_card_effect_curse_240.webp
            shark_bite_card_effect_draw_240.webp shark_bite_card_effect_trap_240.webp
            shark_bite_card_masking_layer_01.webp shark_bite_card_playing_area.webp
            shark_bite_card_tip_line.webp shark_bite_choose_locked.webp shark_bite_choose_triangle.webp
            shark_bite_countdown_bell_icon.webp shark_bite_curse_small_icon.webp shark_bite_data_bg_strip.9.png
            shark_bite_edge_red_left.webp shark_bite_edge_red_min.webp shark_bite_finish_crown.webp
            shark_bite_follow_btn.webp shark_bite_game_bg_ship_plank.webp shark_bite_game_ends.webp
            shark_bite_guide_aperture_01.webp shark_bite_guide_aperture_02.webp shark_bite_guide_bubble_01.9.png
            shark_bite_guide_bubble_02.9.png shark_bite_guide_bubble_02_horn.webp shark_bite_guide_finger.webp
            shark_bite_home_img_achieve_badge.webp shark_bite_home_img_achieve_flag.webp
            shark_bite_home_img_idcard.9.png shark_bite_how_to_play_01.webp shark_bite_how_to_play_02.webp
            shark_bite_how_to_play_03.webp shark_bite_how_to_play_04.webp shark_bite_how_to_play_05.webp
            shark_bite_how_to_play_06.webp shark_bite_icn_out.webp shark_bite_icon_run_away.webp
            shark_bite_icon_system_info.webp shark_bite_masking_light.webp shark_bite_out_panel.webp
            shark_bite_out_panel_bg.webp shark_bite_ranking_img_tooth.9.png shark_bite_ranking_img_victory.9.png
            shark_bite_reconnect_and_load.webp shark_bite_red_exclamation_mark.webp
            shark_bite_red_exclamation_mark_min.webp shark_bite_red_triangle_01.webp
            shark_bite_red_triangle_02.webp shark_bite_red_triangle_min.webp
            shark_bite_rotate_arrow_shun_bright.webp shark_bite_round_start_aperture.webp
            shark_bite_score_img_fail.webp shark_bite_score_img_information.9.png
            shark_bite_score_img_victory.webp shark_bite_settlement_shark.webp
            shark_bite_shut_up_icon_small.webp shark_bite_tab_icn_home.webp shark_bite_tab_icn_home_54.webp
            shark_bite_tab_icn_ranking.webp shark_bite_tab_icn_ranking_54.webp shark_bite_tab_icn_roomlist.webp
            shark_bite_tab_icn_roomlist_54.webp shark_bite_tab_icn_score.webp shark_bite_tab_icn_score_54.webp
            shark_bite_tab_img_bg.9.png shark_bite_user_loading_01.webp shark_bite_user_loading_02.webp
            shark_bite_you_out.webp shark_bite_your_turn.webp
            """, """
            shark_bite_bite_down shark_bite_blame_the_blame shark_bite_card_bg_light shark_bite_curse
            shark_bite_curse_small shark_bite_diagnosis_skill_effect shark_bite_disable_skill_effect
            shark_bite_draw_big shark_bite_draw_small shark_bite_escape_skill_effect shark_bite_homepage_logo
            shark_bite_homepage_match shark_bite_magnifier shark_bite_palm shark_bite_reverse_skill_effect
            shark_bite_settlement_shark shark_bite_shark_cry shark_bite_skip_skill_effect
            shark_bite_small_scapegoat shark_bite_swap_skill_effect shark_bite_trap_skill_effect
            """, """
            shark_bite_bgm.m4a 1deal_card.m4a 2time_countdown.m4a 3card_click.m4a 4play_card.m4a 5tooth_click.m4a
            6tooth_pressed.m4a 7owned_card.m4a 8danger_tooth.m4a 9snatch_swap_card.m4a 10user_click.m4a
            11game_over_victory.m4a 12game_over_others.m4a 13never_card.m4a 14be_pan.m4a 15be_bitten.m4a
            16game_start.m4a 17your_turn.m4a
            """});
    }

    /** Password of the stand-in's key store and of the trust store that holds its certificate. */
    public static final String TRUST_STORE_PASSWORD = "stand-in";
    /** The system property naming the folder of the key that this JVM's stand-ins share. */
    private static final String KEYS_PROPERTY = "AppServerStandIn.keys";

    private final HttpServer server;
    private final ExecutorService executor;
    /** The HTTPS side, serving the packs. */
    private final HttpsServer packServer;
    /** The TLS context of the HTTPS side: its key and the certificate the device trusts. */
    private final SSLContext tls;
    private final File trustStore;
    /** The path of each play mode's pack on the HTTPS side, and the pack at each path. */
    private final Map<String, String> packPaths = new ConcurrentHashMap<>();
    private final Map<String, byte[]> packs = new ConcurrentHashMap<>();
    /** The state kept: the last visitor id given out, and the rooms created (play mode, owner id). */
    private final AtomicInteger lastVisitorId = new AtomicInteger();
    private final Map<String, String[]> createdRooms = new java.util.concurrent.ConcurrentHashMap<>();

    private AppServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServerStandIn");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);

        // one key for the stand-ins of this JVM: each Robolectric sandbox (a class loader of its
        // own) starts its own stand-in, and the platform's TLS (Conscrypt, one for the JVM) keeps
        // the trust store it read first
        String made = System.getProperty(KEYS_PROPERTY);
        File keys = made != null ? new File(made) : Files.createTempDirectory("AppServerStandIn").toFile();
        System.setProperty(KEYS_PROPERTY, keys.getPath());
        trustStore = new File(keys, "trust.p12");
        packServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls = makeKey(new File(keys, "key.p12"), trustStore);
        packServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        packServer.setExecutor(executor);
        packServer.createContext("/", this::handlePack);
    }

    /**
     * A key and certificate for this machine's loopback address and name (keytool, as the JDK ships
     * it; made once, then read), and a trust store of that certificate; returns the TLS context of
     * the HTTPS side.
     */
    private static SSLContext makeKey(File key, File trust) throws IOException {
        char[] password = TRUST_STORE_PASSWORD.toCharArray();
        try {
            Process keytool = key.exists() ? null : new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", key.getPath(), "-storetype", "PKCS12", "-storepass", TRUST_STORE_PASSWORD,
                    "-alias", "stand-in", "-keyalg", "EC", "-dname", "CN=AppServerStandIn", "-validity", "30",
                    "-ext", "san=ip:" + InetAddress.getLoopbackAddress().getHostAddress() + ",dns:localhost")
                    .redirectErrorStream(true).start();
            String output = keytool == null ? "" : new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool != null && keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(key)) {
                keyStore.load(in, password);
            }
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("stand-in", keyStore.getCertificate("stand-in"));
            try (OutputStream out = new FileOutputStream(trust)) {
                trustStore.store(out, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static AppServerStandIn start(int port) throws IOException {
        AppServerStandIn standIn = new AppServerStandIn(port);
        standIn.server.start();
        standIn.packServer.start();
        return standIn;
    }

    /** The next reply for the path is {errno, error} in place of success, once (tests' use). */
    public static void failNext(String path, int errno, String error) {
        FAIL_NEXT.put(path, new Object[]{errno, error});
    }

    private static final Map<String, Object[]> FAIL_NEXT = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The next reply for the path carries the test's own data, once: maps, lists and numbers, or a
     * String of JSON text written as it is.
     */
    public static void answerNext(String path, Object data) {
        ANSWER_NEXT.put(path, data instanceof String ? new StringBuilder((String) data) : data);
    }

    private static final Map<String, Object> ANSWER_NEXT = new java.util.concurrent.ConcurrentHashMap<>();

    /** Forgets what the users edited of their profiles (tests' use: the next test's users are new). */
    public static void forgetProfileEdits() {
        PROFILE_EDITS.clear();
    }

    /**
     * The parameters of the last request on the path (or on "METHOD path"), or null if none came
     * (tests' use).
     */
    public static Map<String, String> lastRequest(String path) {
        return LAST_REQUESTS.get(path);
    }

    private static final Map<String, Map<String, String>> LAST_REQUESTS = new ConcurrentHashMap<>();

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A PKCS12 store (password TRUST_STORE_PASSWORD) of the HTTPS side's certificate. */
    public File trustStore() {
        return trustStore;
    }

    /** The HTTPS side's TLS context, which the claw doll game stand-in beside it serves with too. */
    SSLContext tls() {
        return tls;
    }

    public void stop() {
        server.stop(0);
        packServer.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServerStandIn standIn = start(port);
        System.out.println("AppServerStandIn listening on http://127.0.0.1:" + standIn.getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            // The app sends PUT, PATCH and DELETE as POST with the real method in this header.
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && !override.isEmpty()) {
                method = method + "(" + override + ")";
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = readBody(exchange, params);
            System.out.println("[AppServerStandIn] " + method + " " + path + " " + params
                    + (body == null ? "" : " body=" + body));
            System.out.flush();
            LAST_REQUESTS.put(path, params);
            LAST_REQUESTS.put(method + " " + path, params);

            if ("websocket".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Upgrade"))) {
                // No WebSocket here: com.sun.net.httpserver gives no raw stream after a 101.
                send(exchange, 501, new byte[0], null);
                return;
            }
            if (path.startsWith("/beat/")) {
                // A song's accompaniment, as /api/accompanies names it.
                send(exchange, 200, BEAT, "audio/wav");
                return;
            }
            if (path.startsWith("/face/")) {
                // The video moods' face plugin, as /v2/api/user/performance/face names it.
                send(exchange, 200, FACE_PLUGIN, "application/zip");
                return;
            }
            if (path.startsWith("/lyric/")) {
                // A song's word-timed lyric, for a test that names it as lyricsV2 in its answer
                // to /api/accompanies; the duet song's, which its answer names, has its parts marked.
                boolean duet = parseId(path.substring(7).split("\\.")[0]) == DUET_SONG;
                send(exchange, 200, duet ? DUET_LYRIC : LYRIC, "text/plain; charset=utf-8");
                return;
            }
            if (path.startsWith("/images/") && "GET".equals(method)) {
                // The server's pictures, as the app's icon (ApiConfig.getAppIconUri()) that its shares load.
                send(exchange, 200, solidPng(colourOf(path), false), "image/png");
                return;
            }
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (last.indexOf('.') >= 0) {
                // Pages (agreement, privacy) and other pictures are not the API: there are none.
                send(exchange, 404, new byte[0], null);
                return;
            }

            String token = "";
            Map<String, Object> data;
            // phone (SMS code or password), email and third-party logins answer as the visitor login does
            if ("/api/login/guest".equals(path) || "/api/login/telphone".equals(path)
                    || "/api/login/telphone/password".equals(path)
                    || "/api/login/email".equals(path) || "/api/login/oauth".equals(path)) {
                int id = lastVisitorId.incrementAndGet();
                if ("/api/login/oauth".equals(path)) {
                    // the account takes the platform's nickname; without one the app asks the
                    // user to complete the profile
                    PROFILE_EDITS.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put("nickname", params.getOrDefault("nickname", ""));
                }
                data = new LinkedHashMap<>();
                data.put("user", visitor(id));
                // UserToken.valid() takes a token of three comma-separated parts.
                token = id + "," + (System.currentTimeMillis() / 1000) + ",visitor";
            } else if ("/api/user/information".equals(path) && "GET".equals(method)) {
                data = EMPTY;
                int id = parseId(params.get("userId"));
                if (id > 0 && id <= lastVisitorId.get()) {
                    data = visitor(id);
                }
            } else if ("/api/user/information".equals(path) && "POST(PATCH)".equals(method)) {
                // the token's user edits the profile (nickname, gender, ...): kept, and given back
                // with the user's information from then on
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                int id = tokenUserId(auth);
                Map<String, Object> edits = PROFILE_EDITS.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
                params.forEach((key, value) -> {
                    if (!key.startsWith("_")) {
                        edits.put(key, value);
                    }
                });
                data = EMPTY;
            } else if ("/api/user/qrcode/card".equals(path)) {
                // UserQRCodeEntity: the user and the text of the user's card code
                data = EMPTY;
                int id = parseId(params.get("userId"));
                if (id > 0) {
                    data = visitor(id);
                    data.put("qrcodeCardData", "http://127.0.0.1:" + getPort() + "/card?userId=" + id);
                }
            } else if ("/v3/api/game/resource".equals(path) && PACKS.containsKey(params.get("playMode"))) {
                // VoiceChatRoomGameResourceResponseEntity: the play mode's pack on the HTTPS side, at
                // the host that the app asked here; its name is its md5, which the downloader checks.
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? InetAddress.getLoopbackAddress().getHostAddress() : host.substring(0, host.lastIndexOf(':'));
                String url = "https://" + host + ":" + packServer.getAddress().getPort() + packPath(params.get("playMode"));
                data = new LinkedHashMap<>();
                data.put("minAppVersion", "1.0.0");
                data.put("androidResourceUrl", url);
                data.put("iosResourceUrl", url);
            } else if ("/api/accompany/hots".equals(path)) {
                // AccompanyHotModel: the hot songs (AccompanyInfo), one here
                data = new LinkedHashMap<>();
                data.put("list", Collections.singletonList(song(1)));
            } else if ("/api/accompanies".equals(path)) {
                // AccompanyData.requestData: the song and its files. The accompaniment is a plain
                // file, no zip, so its zipMd5 is its own md5, which the downloader checks.
                int beatId = parseId(params.get("accompanyId"));
                Map<String, Object> audio = new LinkedHashMap<>();
                audio.put("url", "http://127.0.0.1:" + getPort() + "/beat/" + beatId);
                audio.put("fileMd5", BEAT_MD5);
                audio.put("zipMd5", BEAT_MD5);
                audio.put("size", BEAT.length);
                Map<String, Object> files = new LinkedHashMap<>();
                files.put("audio", audio);
                if (beatId == DUET_SONG) {
                    // its own last name: the app keeps a song's files under their addresses' last names
                    files.put("lyricsV2", "http://127.0.0.1:" + getPort() + "/lyric/" + beatId + ".ksc");
                }
                data = new LinkedHashMap<>();
                data.put("beat", song(beatId));
                data.put("files", files);
            } else if ("/v3/api/singerduel/styles".equals(path)) {
                // SingerDuelStyleEntity: the song styles a singer duel is matched in, two to choose from
                List<Object> styles = new ArrayList<>();
                for (int styleId = 1; styleId <= 2; styleId++) {
                    Map<String, Object> name = new LinkedHashMap<>();
                    for (String lang : new String[]{"cn", "tw", "hk", "en"}) {
                        name.put(lang, "Style " + styleId);
                    }
                    Map<String, Object> style = new LinkedHashMap<>();
                    style.put("styleId", styleId);
                    style.put("name", name);
                    styles.add(style);
                }
                data = new LinkedHashMap<>();
                data.put("styles", styles);
            } else if ("/v2/api/family/information".equals(path)) {
                // FamilyInformationEntity of the asked family, which the user may apply to join
                data = new LinkedHashMap<>();
                Map<String, Object> family = new LinkedHashMap<>();
                family.put("familyId", parseId(params.get("familyId")));
                family.put("name", "Family " + params.get("familyId"));
                family.put("imGroupId", "family" + params.get("familyId"));
                data.put("family", family);
                data.put("setting", Collections.singletonMap("maxMemberNum", 100));
                data.put("buttonStatus", 4);
            } else if ("/v2/api/family/members".equals(path) && "POST".equals(method)) {
                // FamilyHomeModel.requestJoinFamily: the application is sent (5, applied)
                data = new LinkedHashMap<>();
                data.put("result", 5);
            } else if ("/api/dress/v2/mine".equals(path)) {
                // DressMineInfo: the user's outfit (DressInfo needs a gender), nothing worn yet
                data = new LinkedHashMap<>();
                Map<String, Object> dressInfo = new LinkedHashMap<>();
                dressInfo.put("gender", 1);
                dressInfo.put("items", Collections.emptyList());
                data.put("dressInfo", dressInfo);
            } else if ("/v2/api/user/performance/face".equals(path)) {
                // MvConfigResDataEntity: the face plugin that the video moods download, and its md5,
                // which the downloader checks; the face kit loads the file whole as its model.
                data = new LinkedHashMap<>();
                data.put("faceUrl", "http://127.0.0.1:" + getPort() + "/face/face_plugin.zip");
                data.put("faceMd5", md5(FACE_PLUGIN));
            } else if ("/api/config".equals(path)) {
                // Read by AppConfigData.onParse; lets LogoActivity and LoginActivity offer the
                // visitor login.
                data = new LinkedHashMap<>();
                data.put("isGuestLoginEnabled", 1);
            } else if ("/v2/api/config".equals(path)) {
                // AppConfigData.onParseV2: the family and group chats' canned texts, none yet
                // (GroupChatPresenter closes a chat whose config is missing)
                data = new LinkedHashMap<>();
                data.put("familyText", new LinkedHashMap<>());
                data.put("chatGroup", new LinkedHashMap<>());
            } else if ("/api/login/telphone/state".equals(path)) {
                // PhoneLoginStatus.look(state): every number is new here, so it logs in by SMS code
                data = new LinkedHashMap<>();
                data.put("state", "newUser");
            } else if ("/api/room/members".equals(path) && "POST".equals(method)) {
                // JumpRoomRequest enters a KTV room: RoomEntity of the asked room, whose IM group
                // the room joins (RoomManager sends nothing to a room without a group).
                String roomId = String.valueOf(params.get("roomId"));
                data = new LinkedHashMap<>();
                data.put("roomId", roomId);
                data.put("roomCode", roomId);
                data.put("name", "Room " + roomId);
                data.put("groupId", "room" + roomId);
                // the real-time audio room where a duet's partner sings with its singer
                data.put("trtcRoomId", roomId);
            } else if ("/v3/api/room".equals(path) && "POST".equals(method)) {
                // CreateGuessRoomModel.createRoom: the id of the new room, which the app then enters;
                // the room plays the asked mode and the token's user owns it.
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                String roomId = String.valueOf(System.currentTimeMillis());
                createdRooms.put(roomId, new String[]{params.get("playMode"), auth == null ? "0"
                        : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8).split(",")[0]});
                data = new LinkedHashMap<>();
                data.put("roomId", roomId);
            } else if ("/v3/api/room/members".equals(path) && "POST".equals(method)) {
                // VoiceChatRoomRequest enters a voice-chat room: VoiceChatRoomEntity.assertSelfNonNull
                // of the asked room, a free-seat room of eight seats on real-time audio: a room
                // created here plays its mode and has its owner; another plays the game that the
                // entry asks for (autoPlayMode, as a game's room card enters), else it is a chat room.
                String roomId = String.valueOf(params.get("roomId"));
                String[] created = createdRooms.get(roomId);
                data = new LinkedHashMap<>();
                data.put("roomId", roomId);
                data.put("roomCode", roomId);
                data.put("name", "Room " + roomId);
                data.put("trtcRoomId", roomId);
                data.put("pullAddr", roomId);
                data.put("pullType", "trtc");
                data.put("playMode", created != null ? created[0] : params.getOrDefault("autoPlayMode", "chat"));
                if (created != null) {
                    data.put("owner", visitor(parseId(created[1])));
                }
                data.put("seatMode", "eight");
                data.put("gameSeatMode", "eight");
                data.put("groupId", "chat" + roomId);
                data.put("hasPassword", 0);
                data.put("seatPermission", 0);
                data.put("memberNum", 1);
                data.put("members", Collections.emptyList());
                data.put("lastUpdateTime", 0);
                data.put("watchUserUpdateTime", 0);
                data.put("singerduel", Collections.singletonMap("style", Collections.singletonMap("styleId", 1)));
                data.put("sharkbite", Collections.emptyMap());
            } else if ("/v3/api/room/seat/apply".equals(path) && "POST".equals(method)) {
                // VoiceChatRoomModel.requestChangeIdentityToPlayer in a free-seat room: taken at
                // once; the room's members are the token's user on the asked seat.
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                Map<String, Object> member = visitor(tokenUserId(auth));
                member.put("seatNo", parseId(params.get("seatNo")));
                member.put("state", 1);
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("roomId", String.valueOf(params.get("roomId")));
                room.put("memberNum", 1);
                room.put("members", Collections.singletonList(member));
                room.put("lastUpdateTime", System.currentTimeMillis());
                room.put("watchUserUpdateTime", 0);
                room.put("seatMode", "eight");
                data = new LinkedHashMap<>();
                data.put("status", "successful");
                data.put("room", room);
            } else if ("/v3/api/room/config".equals(path)) {
                // VoiceChatRoomConfigEntity.assertSelfNonNull: switches off, a word-guess check,
                // and the speech and real-time audio accounts (both stand-ins on this machine).
                data = new LinkedHashMap<>();
                data.put("logSwitch", 0);
                data.put("screencapSwitch", 0);
                Map<String, Object> expose = new LinkedHashMap<>();
                expose.put("X", 1);
                expose.put("N", 1);
                Map<String, Object> guess = new LinkedHashMap<>();
                guess.put("exposeCheck", expose);
                guess.put("isActorSendMessage", 0);
                data.put("guessConfig", guess);
                data.put("leaveRoomDestroyTime", 0);
                data.put("voiceTimeoutTime", 0);
                Map<String, Object> asr = new LinkedHashMap<>();
                asr.put("secretId", "stand-in");
                asr.put("secretKey", "stand-in");
                asr.put("token", "stand-in");
                data.put("asr", asr);
                Map<String, Object> trtc = new LinkedHashMap<>();
                trtc.put("sdkAppId", 1);
                trtc.put("userSig", "stand-in");
                data.put("trtc", trtc);
            } else if ("/api/room/micqueues".equals(path) && "POST".equals(method)) {
                // MicSequenceData.requestMicSequence: the song's task, alone in the mic queue.
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("taskId", "task" + params.get("accompanyId"));
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                task.put("userId", tokenUserId(auth));
                data = new LinkedHashMap<>();
                data.put("task", task);
                data.put("micQueue", Collections.singletonList(task));
                data.put("micQueueLen", 1);
            } else if ("/api/room/micqueues".equals(path) && "POST(DELETE)".equals(method)) {
                // RoomMicSequenceModel.deleteMicSequence: the asker's task is removed; the queue is empty.
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("taskId", String.valueOf(params.get("taskId")));
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                task.put("userId", tokenUserId(auth));
                data = new LinkedHashMap<>();
                data.put("task", task);
                data.put("micQueue", Collections.emptyList());
                data.put("micQueueLen", 0);
            } else if ("/api/my/qcloud".equals(path)) {
                // IMManagerPartyData.IMLoginInfo: the IM account is the user of the token this
                // stand-in gave out (authorize-token is that token, URL-safe Base64).
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                String tokenText = auth == null ? "" : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8);
                data = new LinkedHashMap<>();
                data.put("appId", 1);
                data.put("identifier", tokenText.split(",")[0]);
                data.put("sign", "stand-in");
                data.put("broadcastGroupId", "broadcast");
                data.put("showXiaoPa", 1); // the AI chat characters are on
                data.put("showChatAI", 1);
                // the flash duet room's and the KTV rooms' (a duet's partner) real-time audio
                // account, as /v3/api/room/config gives the other rooms'
                Map<String, Object> trtc = new LinkedHashMap<>();
                trtc.put("sdkAppId", 1);
                trtc.put("userSig", "stand-in");
                data.put("flashduetTrtc", trtc);
                data.put("trtc", trtc);
            } else if ("/v2/api/user/chat/messages".equals(path)) {
                // ConversationMessagesResponseEntity: no messages kept on the server, no VIP needed
                data = new LinkedHashMap<>();
                data.put("requireVip", 0);
                data.put("lastSendTime", 0);
                data.put("messages", Collections.emptyList());
            } else if ("/v2/api/group/chat/messages".equals(path)) {
                // ConversationGroupMessagesResponseEntity: no group messages on the server yet
                data = new LinkedHashMap<>();
                data.put("requireVip", 0);
                data.put("maxSeq", 0);
                data.put("messages", Collections.emptyList());
            } else if ("/api/trades".equals(path)) {
                // PayData.makePayOrderImp: the order made; payment itself is the billing service's
                data = new LinkedHashMap<>();
                data.put("transactionId", "trade-" + System.currentTimeMillis());
                Map<String, Object> google = new LinkedHashMap<>();
                google.put("obfuscatedAccountId", "account");
                google.put("obfuscatedProfileId", "profile");
                data.put("googleParameter", google);
            } else if ("/api/user/decorations/apply".equals(path)) {
                // IndividualDressData.onApplyDecorations: the decoration worn is now the one in use
                Map<String, Object> applied = new LinkedHashMap<>();
                applied.put("type", params.get("type"));
                applied.put("decorationId", parseId(params.get("decorationId")));
                data = new LinkedHashMap<>();
                data.put("applyingDecorations", Collections.singletonList(applied));
            } else if ("/api/product/kds".equals(path)) {
                // KDEntity and KDShopEntity: two K-bean products (prices in cents, with the price before
                // the discount), sold through Google Play; no balance given
                List<Map<String, Object>> products = new ArrayList<>();
                for (int[] p : new int[][]{{60, 99, 129}, {300, 499, 599}}) {
                    Map<String, Object> product = new LinkedHashMap<>();
                    product.put("productId", "kd_" + p[0]);
                    product.put("productCode", "kd_" + p[0]);
                    product.put("name", p[0] + " K-beans");
                    product.put("quantity", p[0]);
                    product.put("price", p[1]);
                    product.put("originalPrice", p[2]);
                    product.put("paymentVendors", List.of(Map.of("code", "google")));
                    products.add(product);
                }
                data = new LinkedHashMap<>();
                data.put("currencySymbol", "$");
                data.put("list", products);
            } else if ("/api/product/gold".equals(path)) {
                // GoldCoinModel.getProductList: no products on sale, the balance of a new user
                data = new LinkedHashMap<>();
                data.put("nextRecharge", EMPTY);
                data.put("list", Collections.emptyList());
                data.put("gold", 0);
            } else if ("/api/gifts".equals(path)) {
                // PresentsListEntity: the room gift catalog (version 1) of one gift of 10 coins
                Map<String, Object> gift = new LinkedHashMap<>();
                gift.put("giftId", 1);
                gift.put("name", "Gift 1");
                gift.put("price", 10);
                data = new LinkedHashMap<>();
                data.put("version", 1);
                data.put("list", Collections.singletonList(gift));
            } else if ("/api/chat/v2/gifts".equals(path)) {
                // SendChatGiftListInfo: a catalog of one free gift
                Map<String, Object> gift = new LinkedHashMap<>();
                gift.put("giftId", "1");
                gift.put("name", "Gift 1");
                gift.put("price", 0);
                data = new LinkedHashMap<>();
                data.put("list", Collections.singletonList(gift));
            } else if ("/api/ai/chat/question".equals(path) || "/api/chatai/question".equals(path)) {
                // AIChatAskResponseEntity: the asked question as a stored chat (its id and time)
                long now = System.currentTimeMillis();
                Map<String, Object> chat = new LinkedHashMap<>();
                chat.put("chatId", now);
                chat.put("createTime", now / 1000);
                data = new LinkedHashMap<>();
                data.put("chat", chat);
                data.put("kd", 0);
                data.put("leftFreeTimes", 0);
            } else if ("/v2/api/feed".equals(path) && "POST".equals(method)) {
                // MoodMaterialsUpload: a qiniu transaction with one upload for each file that
                // filesInfo names (read back by QUploadInfo: fileName, key, token).
                data = new LinkedHashMap<>();
                data.put("transactionId", "feed" + System.currentTimeMillis());
                data.put("provider", "qiniu");
                List<Object> uploads = new ArrayList<>();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"fileName\":\"([^\"]*)\"")
                        .matcher(String.valueOf(params.get("filesInfo")));
                while (m.find()) {
                    Map<String, Object> upload = new LinkedHashMap<>();
                    upload.put("fileName", m.group(1).replace("\\/", "/"));
                    upload.put("key", "feed/" + uploads.size());
                    upload.put("token", "upload-token");
                    uploads.add(upload);
                }
                data.put("qiniu", uploads);
            } else if ("/v2/api/feed".equals(path) && "POST(PUT)".equals(method)) {
                // V2MoodUploadManger.onUploadComplete registers the feed: V2MoodUploadCompleteEntity.
                data = new LinkedHashMap<>();
                data.put("feedId", String.valueOf(params.get("transactionId")));
                data.put("cover", "feed/0");
            } else if ("/v2/api/feed".equals(path) && "GET".equals(method)) {
                // MoodData.moodDetail: BaseMoodInfo needs a feedId, a createTime and a user.
                data = new LinkedHashMap<>();
                data.put("feedId", String.valueOf(params.get("feedId")));
                data.put("createTime", System.currentTimeMillis() / 1000);
                data.put("type", 3);
                data.put("user", visitor(1));
            } else if ("/v2/api/feed/sing/chorus".equals(path)) {
                // ChorusMoodRecordActivity.requestChorusSing: ChorusSingEntity of the feed asked for.
                String feedId = String.valueOf(params.get("feedId"));
                Map<String, Object> original = new LinkedHashMap<>();
                original.put("url", "/chorus/" + feedId + "/original");
                original.put("md5", "0");
                Map<String, Object> chorus = new LinkedHashMap<>();
                chorus.put("begin", 0);
                chorus.put("end", 30000);
                chorus.put("smoothTime", 0);
                chorus.put("original", original);
                chorus.put("firstFeedId", feedId);
                chorus.put("parentFeedId", feedId);
                data = new LinkedHashMap<>();
                data.put("chorus", chorus);
            } else {
                String[] keys = LIST_KEYS.get(path);
                data = EMPTY;
                if (keys != null) {
                    data = new LinkedHashMap<>();
                    for (String key : keys) {
                        data.put(key, Collections.emptyList());
                    }
                    if ("/v2/api/online/users".equals(path)) {
                        data.put("count", 0);
                    }
                }
            }

            long now = System.currentTimeMillis();
            Map<String, Object> envelope = new LinkedHashMap<>();
            // A test may make the next reply of a path an error envelope (see failNext).
            Object[] failure = FAIL_NEXT.remove(path);
            if (failure == null && "/v3/api/room/gifts".equals(path) && !ANSWER_NEXT.containsKey(path)) {
                // VoiceChatRoomModel.requestSendGift: the users here have no coins (gold 0, see
                // /api/product/gold), so every gift of the catalog is refused as not enough coins,
                // unless a test answers it
                failure = new Object[]{130002, "not enough coins"};
            }
            if (failure == null && !ANSWER_NEXT.containsKey(path) && ("/api/gold/shop/purchase".equals(path)
                    || "POST".equals(method) && "/api/custom/purchase/decoration".equals(path))) {
                // GoldDressModel.requestBuy / requestCustomBuy: the same user buys no shop item
                // either (ErrorCodeConfig.GOLD_BALANCE_NOT_ENOUGH)
                failure = new Object[]{450003, "not enough coins"};
            }
            envelope.put("errno", failure == null ? 0 : failure[0]);
            envelope.put("error", failure == null ? "" : failure[1]);
            Object answer = ANSWER_NEXT.remove(path);
            envelope.put("data", answer == null ? data : answer);
            envelope.put("authorizeToken", token);
            envelope.put("serverTime", now / 1000);
            envelope.put("serverTimeMs", now);
            send(exchange, 200, toJson(envelope).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    /** The HTTPS side: a pack that packPath made, or 404. */
    private void handlePack(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            System.out.println("[AppServerStandIn] " + exchange.getRequestMethod() + " https " + path);
            System.out.flush();
            byte[] pack = packs.get(path);
            send(exchange, pack == null ? 404 : 200, pack == null ? new byte[0] : pack, "application/zip");
        } finally {
            exchange.close();
        }
    }

    /** The path of the play mode's pack, made on first use, named by its md5. */
    private String packPath(String playMode) {
        return packPaths.computeIfAbsent(playMode, mode -> {
            try {
                byte[] pack = makePack(PACKS.get(mode));
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(pack)) {
                    md5.append(String.format("%02x", b & 0xff));
                }
                String path = "/game/" + mode + "/" + md5 + ".zip";
                packs.put(path, pack);
                return path;
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A zip (the form ZipUtil unpacks) of each image as a small PNG of one solid colour under
     * images/FOLDER/ (a NAME.9.png or one in NINE_PATCHES as a nine-patch, whose chunk the games read), of each Lottie
     * animation as one solid layer in lottie/NAME/data.json with an empty config.json (the game
     * reads both), of each sound as half a second of silence (MPEG audio, which players tell by
     * its content) under audio/, and of each video under video/ as the app's own bundled
     * placeholder video (assets/v/: one square of colour beside its alpha, the halves the video
     * effect view reads); the colours come from the names, so that images differ. Its bytes
     * are the same each time.
     */
    private static byte[] makePack(String[] names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String image : names[0].trim().split("\\s+")) {
                byte[] png = solidPng(colourOf(image), image.endsWith(".9.png") || NINE_PATCHES.contains(image));
                for (String folder : IMAGE_FOLDERS) {
                    putEntry(zip, "images/" + folder + "/" + image, png);
                }
            }
            for (String lottie : names[1].trim().split("\\s+")) {
                putEntry(zip, "lottie/" + lottie + "/data.json", String.format(Locale.ROOT,
                        "{\"v\":\"5.7.4\",\"fr\":25,\"ip\":0,\"op\":25,\"w\":100,\"h\":100,\"nm\":\"%s\",\"assets\":[],"
                                + "\"layers\":[{\"ty\":1,\"ind\":1,\"nm\":\"solid\",\"ks\":{},\"sw\":100,\"sh\":100,"
                                + "\"sc\":\"#%06x\",\"ip\":0,\"op\":25,\"st\":0}]}", lottie, colourOf(lottie) & 0xffffff)
                        .getBytes(StandardCharsets.UTF_8));
                putEntry(zip, "lottie/" + lottie + "/config.json", "{}".getBytes(StandardCharsets.UTF_8));
            }
            // MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, of 417 bytes: a header and
            // side information of zeros, which code no sound
            byte[] silence = new byte[417 * 19];
            for (int frame = 0; frame < silence.length; frame += 417) {
                System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, (byte) 0xc0}, 0, silence, frame, 4);
            }
            for (String sound : names[2].trim().split("\\s+")) {
                putEntry(zip, "audio/" + sound, silence);
            }
            if (names.length > 3) {
                byte[] video = Files.readAllBytes(new File("src/main/assets/v/guess_song_no_answer.mp4").toPath());
                for (String name : names[3].trim().split("\\s+")) {
                    putEntry(zip, "video/" + name, video);
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A 48 px square PNG of one colour; a nine-patch carries the chunk that Android's build tools
     * write into a compiled NAME.9.png (npTc: its middle third stretches, no padding).
     */
    private static byte[] solidPng(int rgb, boolean ninePatch) throws IOException {
        int size = 48;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        if (ninePatch) {
            ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (2 + 2 + 9));
            chunk.put(new byte[]{0, 2, 2, 9}).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
            chunk.putInt(size / 3).putInt(2 * size / 3).putInt(size / 3).putInt(2 * size / 3);
            for (int i = 0; i < 9; i++) {
                chunk.putInt(1); // no single colour hint for the region
            }
            pngChunk(png, "npTc", chunk.array());
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflate.write(0); // no filter
                for (int x = 0; x < size; x++) {
                    deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        pngChunk(png, "IDAT", pixels.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    /** A mid colour (white text stays readable on it) whose hue comes from the name. */
    private static int colourOf(String name) {
        return Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.45f, 0.6f);
    }

    /** The fields of a song (AccompanyInfo) that the song lists and the song's detail read. */
    private static Map<String, Object> song(int beatId) {
        Map<String, Object> song = new LinkedHashMap<>();
        song.put("beatId", beatId);
        song.put("name", "Song " + beatId);
        Map<String, Object> singer = new LinkedHashMap<>();
        singer.put("singerId", 1);
        singer.put("name", "Singer 1");
        song.put("singers", Collections.singletonList(singer));
        song.put("isDuet", beatId == DUET_SONG ? 1 : 0);
        return song;
    }

    /**
     * Every song's accompaniment: 20 s of silence, a 16-bit mono PCM WAV at 44.1 kHz, the format
     * that the audio engine's stand-in reads; and its md5.
     */
    private static final byte[] BEAT = silence(20);
    private static final String BEAT_MD5 = md5(BEAT);

    /** Every song's lyric: two words every 4 s over the accompaniment's 20 s. */
    private static final byte[] LYRIC = ("[offset:1]\n[0,3000]<0,1500>La <1500,1500>la;\n[4000,3000]<0,1500>La <1500,1500>la;\n"
            + "[8000,3000]<0,1500>La <1500,1500>la;\n[12000,3000]<0,1500>La <1500,1500>la;\n[16000,3000]<0,1500>La <1500,1500>la;\n")
            .getBytes(StandardCharsets.UTF_8);

    /** The song sung by two (AccompanyInfo.isDuet): its lyric comes with its accompaniment. */
    private static final int DUET_SONG = 2;

    /**
     * The duet song's lyric: the lyric above, its parts marked (duetSection: the first line of
     * each part, A then B by turns, here lines 1 and 3) as the app's lyric parser reads them: AES
     * (CBC, no padding, the text padded with spaces) under the first 16 hex digits of the md5 of
     * the lyric's offset, after a random IV, in Base64.
     */
    private static final byte[] DUET_LYRIC = (new String(LYRIC, StandardCharsets.UTF_8) + "[duetSection:" + marks("1,3", "1") + "]\n")
            .getBytes(StandardCharsets.UTF_8);

    private static String marks(String firstLines, String offset) {
        try {
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(md5(offset.getBytes(StandardCharsets.UTF_8))
                    .substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES"), new javax.crypto.spec.IvParameterSpec(iv));
            StringBuilder text = new StringBuilder(firstLines);
            while (text.length() % 16 != 0) {
                text.append(' ');
            }
            byte[] sealed = aes.doFinal(text.toString().getBytes(StandardCharsets.US_ASCII));
            ByteBuffer marked = ByteBuffer.allocate(16 + sealed.length).put(iv).put(sealed);
            return java.util.Base64.getEncoder().encodeToString(marked.array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The face plugin: a zip of one placeholder model file (no face SDK's model can be made here;
     * the SDK, with no licence on this device, takes none).
     */
    private static final byte[] FACE_PLUGIN = facePlugin();

    private static byte[] facePlugin() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                putEntry(zip, "face_model", "face model placeholder".getBytes(StandardCharsets.US_ASCII));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] silence(int seconds) {
        int rate = 44100;
        int dataSize = rate * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return wav.array();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What each user (by id) has edited of the profile, or was given at sign-up. */
    private static final Map<Integer, Map<String, Object>> PROFILE_EDITS = new ConcurrentHashMap<>();

    /** The fields that LoginInfo and BaseUserEntity read for a user. */
    private static Map<String, Object> visitor(int id) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", id);
        user.put("nickname", "Visitor " + id);
        user.put("gender", 0);
        // a new user's level is 1: the app counts levels from 1 (BaseUserConfig.setLevel floors
        // there, the level page goes no lower) and its level configuration starts there
        user.put("level", 1);
        user.put("portrait", "");
        user.put("vipExpires", 0);
        // a new visitor's profile (ProfileEntity): nothing filled in, no birthday, no signature
        user.put("profile", new LinkedHashMap<>());
        PROFILE_EDITS.getOrDefault(id, EMPTY).forEach((key, value) -> user.put(key,
                user.get(key) instanceof Integer ? (Object) parseId(value.toString()) : value));
        return user;
    }

    /** The user id of a token this stand-in gave out (authorize-token: the token, URL-safe Base64), or 0. */
    private static int tokenUserId(String auth) {
        return parseId(auth == null ? null : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8).split(",")[0]);
    }

    private static int parseId(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Form bodies go into params; any other body (JSON, multipart) is returned as text to print,
     * shortened when long.
     */
    private static String readBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        }
        if (out.size() == 0) {
            return null;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(out.toString("UTF-8"), params);
            return null;
        }
        if (type != null && type.startsWith("multipart/")) {
            return "<" + type + ", " + out.size() + " bytes>";
        }
        String text = out.toString("UTF-8");
        return text.length() > 2000 ? text.substring(0, 2000) + "..." : text;
    }

    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /**
     * Writes maps, lists, numbers and strings as JSON; text outside ASCII is escaped, as the app
     * reads some replies with the platform charset.
     */
    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            List<?> list = new ArrayList<>((List<?>) value);
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value == null) {
            sb.append("null");
        } else if (value instanceof StringBuilder) {
            // JSON text that a test gave (answerNext), written as it is
            sb.append(value);
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
