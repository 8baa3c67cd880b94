package com.talvinix.vvsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * SDK 的 res/ 和 AndroidManifest.xml：代码按名字（ResourceUtil 用 getIdentifier）找的布局、id、字符串、图片、颜色、尺寸、样式，
 * 以及代码启动的组件，都要在。
 */
@RunWith(RobolectricTestRunner.class)
public class SdkResourcesTest {

    /** 布局: 代码在其中查找的 id 和它转换成的 View 类型（不带包名的是 android.widget / android.view / android.webkit 的类） */
    private static final String[] LAYOUTS = {
            "dialog_info:",
            "dialog_progressinfo: @root ViewGroup, pay_stop ImageView, pay_tv_dialog TextView",
            "ml_activity_user_center_old: rbtn_gift RadioButton, rbtn_me RadioButton, rbtn_news RadioButton, rgroup_tab com.talvinix.vvsdk.ui.view.NestRadioGroup, rbtn_recharge RadioButton, rbtn_more RadioButton, iv_giftTip ImageView, iv_avatar ImageView, tv_vipFlag TextView, lyt_avatar View, fly_container FrameLayout",
            "ml_aty_login_register: fly_container FrameLayout",
            "ml_dialog_account_error: btn_cancel Button, btn_dial Button, tv_tipContent TextView, tv_tipContentLv2 TextView, tv_processPercent TextView, tv_processSpeed TextView, pgb_process ProgressBar, iv_cancel ImageView, lyt_operation View, lyt_progressArea View",
            "ml_dialog_activity_ad: iv_activityBanner ImageView, iv_cancel ImageView",
            "ml_dialog_bind_phone: btn_confirm Button, edit_account EditText, btn_sendVerifyCode Button, edit_verifyCode EditText, iv_cancel ImageView, lyt_areaCode View, spinner_area_num Spinner",
            "ml_dialog_bind_phone_tip: btn_bind Button, btn_cancel Button",
            "ml_dialog_certification: btn_confirm Button, edit_realName EditText, edit_certificationNumber EditText, edit_phoneNumber EditText, iv_cancel ImageView",
            "ml_dialog_common_tip: tv_tipContent TextView, btn_confirm Button, btn_cancel Button, v_line_btn_split View",
            "ml_dialog_loading:",
            "ml_dialog_single_img_ad: iv_ad ImageView, iv_cancel ImageView",
            "ml_dialog_third_img_ad: iv_icon1 ImageView, iv_icon2 ImageView, iv_icon3 ImageView, tv_title TextView, iv_cancel ImageView, btn_option Button",
            "ml_dialog_update: btn_update Button, btn_enterGame Button, lyt_operation View, lyt_progressArea View, tv_updateTipLv1 TextView, tv_updateTipLv2 TextView, tv_processPercent TextView, tv_processSpeed TextView, pgb_process ProgressBar, v_line_btn_split View",
            "ml_flowview: @root ViewGroup, flow_image ImageView, lv_left GridView, lv_right GridView, lyt_flowImageBorder View, iv_giftFlag_leftTop ImageView, iv_giftFlag_rightTop ImageView, lyt_expansionAreaLeft ViewGroup, lyt_expansionAreaRight ViewGroup",
            "ml_footer_account_list:",
            "ml_fragment_app_introduce: btn_operation Button, tv_show TextView, tv_content TextView",
            "ml_fragment_bind_phone: btn_confirm Button, edit_account EditText, btn_sendVerifyCode Button, edit_verifyCode EditText, lyt_areaCode View, spinner_area_num Spinner",
            "ml_fragment_blackbean_recharge_detail: tv_price TextView, tv_productName TextView, lyt_orderDetail View, lyt_payWay View, tv_contactUs TextView, tv_payway TextView, tv_rechargeAccount TextView, tv_rechargeCoinTitle TextView, btn_submit_order Button, btn_recharge Button, iv_cancel_payway ImageView, iv_cancel_orderDetail ImageView, lv_payWay ListView, tipv_netError com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView, grid_rechargeList GridView",
            "ml_fragment_certification: lyt_inputInfo View, lyt_showInfo View, edit_name EditText, edit_certificationNumber EditText, edit_phoneNumber EditText, btn_confirm Button, tv_name TextView, tv_certificationNumber TextView, tv_authAccount TextView, tv_phoneNumber TextView, v_netErrorTip com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView",
            "ml_fragment_forget_password: edit_account EditText, edit_verifyCode EditText, edit_password EditText, iv_showOrHidePassword ImageView, btn_confirm Button, btn_sendVerifyCode Button, lyt_backArea View, tv_title TextView, lyt_areaCode View, spinner_area_num Spinner",
            "ml_fragment_gift: tipv_netError com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView, lv_gift ListView, tv_noGiftTip TextView, iv_refresh ImageView, v_giftDetail com.talvinix.vvsdk.ui.component.GiftDetailView, tipv_giftDownload com.talvinix.vvsdk.ui.component.UserCenterTipView",
            "ml_fragment_history_account_list: lyt_backArea View, tv_title TextView, tv_noDataTip TextView, lv_account ListView",
            "ml_fragment_ingots_desc: btn_operation Button",
            "ml_fragment_live_diamond_desc: btn_operation Button",
            "ml_fragment_login: edit_account EditText, edit_password EditText, btn_enterGame Button, lyt_HideAreaAtShowList View, iv_accountListArrow ImageView, iv_sdkLogo ImageView, iv_avatar ImageView, tv_forgetPassword TextView, tv_GamePlatform TextView, tv_phoneNumberRegister TextView, v_line_split View, tv_oneKeyRegister TextView, iv_clearInput ImageView, tv_clause TextView, tv_privacy_protocol TextView, cbox_protocol CheckBox",
            "ml_fragment_me: flyt_me_container FrameLayout",
            "ml_fragment_mofity_password: edit_password EditText, edit_new_password EditText, edit_new_password_again EditText, btn_confirm Button, lyt_step1 View, lyt_step2 View, tv_oldPwdErrorTip TextView, v_lineRed View, v_lineWhite View",
            "ml_fragment_more: glyt_entrance GridLayout",
            "ml_fragment_my_wallet: tipv_netError com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView, tv_ml_balance TextView, tv_ingots TextView, tv_liveDiamond TextView, tv_platformCoinName TextView, tv_ingots_liveDiamond_tip TextView, iv_questionLiveDiamond ImageView, iv_questionIngots ImageView, iv_vCoin_logo ImageView, lyt_questionLiveDiamond View, lyt_ingots View, btn_recharge Button, lyt_vCoin View, lyt_certificationLimitTip View, iv_certificationLimitTipClose ImageView, tv_certificationLimitTipContent TextView, btn_certification Button",
            "ml_fragment_news: wv_content WebView, iv_refresh ImageView, pgb_process ProgressBar",
            "ml_fragment_personal_center: llyt_nickName View, llyt_certification View, llyt_user_protocol View, llyt_privacy_protocol View, tv_userId TextView, tv_loginAccount TextView, tv_nickName TextView, iv_contactUs ImageView, iv_serviceMsgFlag ImageView, iv_cuteNumberFlag ImageView, tv_sdkVersion TextView, llyt_modifyPassword View, llyt_modifyPhone View, switch_autoLogin CheckBox, lyt_autoLogin ViewGroup, btn_switchAccount TextView, tv_vipFlag TextView, lyt_vipOption View, tv_phoneOption TextView",
            "ml_fragment_prerogative: flyt_recharge_container FrameLayout",
            "ml_fragment_quick_register: edit_password EditText, iv_showOrHidePassword ImageView, btn_register Button, lyt_userProtocol View, tv_resultAccount TextView, tv_resultPassword TextView, tv_resultTipMark TextView, tv_resultGame TextView, lyt_registerArea View, lyt_accountPwdArea View, iv_closeRegisterResult ImageView, tv_clause TextView, tv_privacy_protocol TextView, cbox_protocol CheckBox, lyt_backArea View, tv_title TextView",
            "ml_fragment_recharge: flyt_recharge_container FrameLayout",
            "ml_fragment_register: edit_account EditText, edit_verifyCode EditText, edit_password EditText, iv_showOrHidePassword ImageView, btn_register Button, btn_sendVerifyCode Button, lyt_userProtocol View, tv_clause TextView, tv_privacy_protocol TextView, cbox_protocol CheckBox, lyt_areaCode View, spinner_area_num Spinner, lyt_backArea View, tv_title TextView",
            "ml_fragment_unbind_phone: btn_confirm Button, btn_toUnbind Button, edit_account EditText, btn_sendVerifyCode Button, edit_verifyCode EditText, tv_bindInfo TextView, lyt_bindInfo View, lyt_unbind View",
            "ml_fragment_update_user_info: edit_nickName EditText, btn_save Button, iv_clearInput ImageView",
            "ml_fragment_usercenter_h5: lyt_title View, tv_titleRight TextView, lyt_wvParent ViewGroup, iv_refresh ImageView, edit_url EditText, btn_loadUrl Button, pgb_process ProgressBar, tipv_netError com.talvinix.vvsdk.ui.component.UserCenterNetStateTipView, tipv_appDownload com.talvinix.vvsdk.ui.component.UserCenterTipView",
            "ml_item_account_history_list: tv_account TextView, tv_recentlyZone TextView, tv_loginTime TextView, btn_copyAccount Button",
            "ml_item_account_list: tv_account TextView, tv_recentlyZone TextView, iv_exit ImageView, iv_avatar ImageView",
            "ml_item_blackbeanlist: tv_number TextView, tv_price TextView, iv_selFlag ImageView, lyt_root View",
            "ml_item_flow: iv_icon ImageView, iv_red_flag ImageView, tv_desc TextView",
            "ml_item_gift: tv_giftTitle TextView, tv_giftContent TextView, tv_giftCode TextView, tv_copy TextView, tv_getCondition TextView, tv_soleDesc TextView, lyt_giftFlag View, iv_giftFlag ImageView, btn_getGift Button, lyt_giftCode View",
            "ml_item_notice_list: tv_noticeTitle CheckedTextView",
            "ml_item_payway_list: lyt_root RelativeLayout, tv_way TextView, iv_selFlag ImageView, iv_paywayLogo ImageView",
            "ml_item_phone_area_code: tv_phoneAreaCode TextView",
            "ml_item_single_sel_payway_list: lyt_root RelativeLayout, tv_way TextView, iv_selFlag ImageView, iv_paywayLogo ImageView",
            "ml_item_usercenter_tab: iv_icon ImageView, iv_tip ImageView, tv_desc TextView",
            "ml_simulator_disable_tip: tv_content TextView, tv_contact_service TextView",
            "ml_view_gift_detail: tv_giftTitle TextView, tv_giftCode TextView, tv_giftContent TextView, tv_giftDate TextView, tv_getConditionDesc TextView, tv_soleDesc TextView, btn_operation Button, tv_remainState TextView, tv_copy TextView, lyt_giftCode View, pgb_process ProgressBar, lyt_remainState View, iv_giftFlag ImageView",
            "ml_view_phone_login: edit_password4PhoneLogin EditText, iv_avatar4PhoneLogin ImageView, iv_accountListArrow4PhoneLogin ImageView, edit_account4PhoneLogin EditText, iv_clearInput4PhoneLogin ImageView, v_line_split View, spinner_area_num Spinner",
            "ml_view_platform_login: edit_account EditText, edit_password EditText, iv_accountListArrow ImageView, iv_avatar ImageView, iv_clearInput ImageView, v_line_split View",
            "ml_view_remittance_info: lyt_backArea View, tv_serviceQQ TextView, tv_cardNum TextView, tv_account TextView",
            "ml_view_usercenter_net_tip: tv_tipContent TextView",
            "ml_view_usercenter_tip: tv_tipContent TextView, btn_confirm_tipView Button, btn_cancel_tipView Button, v_OptBtnCenterline View",
            "ml_win_account_list: lv_account ListView, v_touchArea View",
            "ml_win_flow_close: lyt_closeFlow View, iv_flowCloseFlag ImageView, lyt_closeTipSetting View, lyt_closeFlowRoot View, btn_cancel Button, btn_hide Button, cbox_noTip CheckBox, lyt_noTip View, iv_guildAnim ImageView",
            "ml_win_login_process: tv_loginDesc TextView, btn_switchAccount Button",
            "ml_win_offline_tip: tv_tipContent TextView, tv_countDownTime TextView, tv_contactService TextView, btn_confirm Button, lyt_contactService View, lyt_countDown View",
            "ml_win_recharge_disable_tip: tv_tipContent TextView, btn_certification Button, iv_close ImageView",
            "ml_win_register_screenshot_tip: tv_tipContent TextView, iv_screenshot ImageView",
            "ml_win_tip: tv_tipContent TextView, iv_cancel ImageView",
            "pay_dialog_check:",
            "pay_result:",
            "pay_show_qrcode:",
            "pay_view_toast: tv_content TextView",
    };

    /** 代码按名字取的字符串（ResourceUtil.getString3 等，以及 FrgUserCenterTitleBase 子类的标题名） */
    private static final String STRINGS = "ml_account_error_please_verify ml_account_pwd_disable_blank ml_alipay ml_bind_phone"
            + " ml_confirm_modify ml_contact_service ml_download_app_ing_please_wait ml_download_vv_app ml_flow_permission_tip"
            + " ml_forgetPassword ml_format_already_login_account ml_format_auth_account ml_format_login_zone"
            + " ml_format_login_zone_symbol ml_game_login ml_get_only_by_platform_app ml_gift ml_gift_convert_end_time"
            + " ml_gift_detail ml_gift_num_colon ml_go_open ml_handwork_remittance ml_has_certification_gift_can_obtain"
            + " ml_has_new_gift_can_obtain ml_history_account ml_how_get_ingots ml_liveDiamond ml_login_ing ml_make_friend"
            + " ml_me ml_modify_nickname ml_modify_password ml_modify_success ml_more ml_my_knapsack ml_my_wallet"
            + " ml_network_error_click_reload ml_new_pwd_twice_difference ml_news ml_next_step ml_no_limit"
            + " ml_no_login_suggest_exit_game ml_none ml_obtain ml_obtain_none ml_oneKeyRegister ml_original_pwd_not_blank"
            + " ml_other_17 ml_other_18 ml_password_format_desc ml_paste_gift_code ml_phoneAccountRegister"
            + " ml_phone_area_code_disable_empty ml_phone_can_not_be_empty ml_phone_format_error"
            + " ml_phone_pwd_verifyCode_can_not_be_empty ml_phone_verifyCode_can_not_be_empty ml_please_login"
            + " ml_prerogative ml_protocol_agree_tip ml_pwd_can_not_be_empty ml_real_name_certification ml_recharge"
            + " ml_recharge_vcoin ml_refuse ml_remain_state_colon ml_request_order_failure_please_retry ml_send_verify_code"
            + " ml_service ml_set_password_format_desc ml_showtime ml_simulator_disable_register ml_tab_gift_title"
            + " ml_tip_download_hey_app ml_tip_exit_game ml_tip_need_download_vv_app ml_unbind_phone ml_vcoin_balance"
            + " ml_verify_code_send_ing_please_wait ml_vv_voice ml_wechatPay";

    /** 代码按名字取的图片（不含渠道图标，见 CHANNELS_*） */
    private static final String DRAWABLES = "ml_ic_default_avatar ml_ic_question ml_ic_third_img_ad_default1"
            + " ml_ic_third_img_ad_default2 ml_ic_third_img_ad_default3 ml_ic_wallet_logo ml_icon_gift_flag_prerogative"
            + " ml_icon_gift_flag_union ml_icon_gift_flag_vip ml_icon_gift_flag_vv ml_icon_gift_flag_welfare"
            + " ml_sel_alipay_logo ml_sel_remittance_logo ml_sel_vcoin_logo ml_sel_wechat_logo ml_shape_flow_expand_bg"
            + " ml_shape_flow_longclick_bg ml_shape_getgiftbtn_get ml_shape_getgiftbtn_unable"
            + " ml_shape_getgiftbtn_unable_detail ml_shape_paywaybtn_selected ml_shape_rbtn_paywaybtn_normal"
            + " ml_shape_recharge_item_btn_normal ml_shape_recharge_item_btn_selected sqwl_ic_flow_close"
            + " ml_icon_tab_me_checked ml_icon_tab_gift_checked ml_icon_tab_gift_unchecked ml_icon_tab_news_checked"
            + " ml_icon_tab_news_unchecked ml_icon_tab_showtime_checked ml_icon_tab_showtime_unchecked"
            + " ml_icon_tab_service_checked ml_icon_tab_service_unchecked ml_icon_tab_more_checked"
            + " ml_icon_tab_more_unchecked sqwl_login_logo_v3 sqwl_vv_user_center_tab_logo sqwl_vv_ic_flow_long_click";

    /** 渠道配置的 sqwl_<渠道>_* 图标：有登录 logo 和用户中心 logo 的渠道、只有悬浮球图标的渠道 */
    private static final String CHANNELS_WITH_LOGOS = "137game 168 1766you 1799k 200sy 251game 255 25vs 439 455 5266"
            + " 718yx 8000yx 811 83yxw 87yxw 917youxi 93sy 975 998 9csy bqwan c2wx juyou8 pywan";
    private static final String CHANNELS_FLOW_ONLY = "153wan 288 288synew 5uwan 631yx 755 76sy 780 toyou uniform y8 vv";

    @Test
    public void layoutsInflateWithTheViewsTheCodeLooksUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(app);
        for (String entry : LAYOUTS) {
            String layout = entry.substring(0, entry.indexOf(':'));
            int layoutId = id(layout, "layout");
            assertNotEquals(layout, 0, layoutId);
            FrameLayout parent = new FrameLayout(app);
            inflater.inflate(layoutId, parent, true); // 合并（<merge>）布局也能这样加载
            for (String pair : entry.substring(entry.indexOf(':') + 1).split(",")) {
                if (pair.trim().isEmpty()) {
                    continue;
                }
                String[] p = pair.trim().split(" ");
                View view = "@root".equals(p[0]) ? parent.getChildAt(0) : parent.findViewById(id(p[0], "id"));
                assertNotNull(layout + " has no " + p[0], view);
                assertTrue(layout + ": " + p[0] + " is a " + view.getClass().getName() + ", not " + p[1],
                        viewClass(p[1]).isInstance(view));
            }
            if (layout.equals("ml_win_flow_close")) { // FlowClosePopup 把引导图当作 AnimationDrawable 启动
                ImageView guide = parent.findViewById(id("iv_guildAnim", "id"));
                assertTrue(guide.getDrawable() instanceof AnimationDrawable);
            }
        }
    }

    @Test
    public void valuesTheCodeAsksForByNameResolve() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String name : STRINGS.split(" ")) {
            assertTrue(name, res.getString(id(name, "string")).length() > 0);
        }
        StringBuilder drawables = new StringBuilder(DRAWABLES);
        for (String channel : (CHANNELS_WITH_LOGOS + " " + CHANNELS_FLOW_ONLY).split(" ")) {
            drawables.append(" sqwl_").append(channel).append("_ic_flow sqwl_").append(channel)
                    .append("_ic_flow_halfleft sqwl_").append(channel).append("_ic_flow_halfright");
        }
        for (String channel : CHANNELS_WITH_LOGOS.split(" ")) {
            drawables.append(" sqwl_").append(channel).append("_login_logo sqwl_").append(channel)
                    .append("_user_center_tab_logo");
        }
        for (String name : drawables.toString().split(" ")) {
            assertNotNull(name, res.getDrawable(id(name, "drawable"), null));
        }
        for (String name : "ml_goodNumber_id ml_line_loginUi_input ml_main_color ml_text_color_common_lv1_white_a100 ml_white_a30".split(" ")) {
            res.getColor(id(name, "color"), null);
        }
        for (String name : "dp27 dp96 dp380 ml_dialog_width ml_account_list_win_height".split(" ")) {
            assertTrue(name, res.getDimensionPixelSize(id(name, "dimen")) > 0);
        }
        assertNotEquals(0, id("ml_dialogBase", "style"));
        assertNotEquals(0, id("my_dialog", "style"));
        assertNotEquals(0, id("ml_click_close", "raw"));
        assertNotEquals(0, id("ml_file_paths", "xml")); // SdkImpl.initSdk 找不到它就停止初始化
    }

    @Test
    public void manifestDeclaresWhatTheCodeStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        for (String activity : ("com.talvinix.vvsdk.ui.activity.AtyLoginRegister com.talvinix.vvsdk.ui.activity.AtyMLH5"
                + " com.talvinix.vvsdk.ui.activity.AtyUserCenter com.talvinix.vvsdk.ui.activity.AtyPopupH5"
                + " com.talvinix.vvsdk.ui.activity.AtyNotice com.talvinix.vvsdk.ui.activity.AtyThirdLogin"
                + " com.talvinix.vvsdk.pay.WXEntryActivity com.bramelio.plugin.presenter.PayMethodActivity"
                + " com.bramelio.plugin.inner_plugin.miniprogram.activity.MiniProgramPayActivity"
                + " com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity"
                + " com.bramelio.plugin.inner_plugin.wechatwp.activity.WeChatNotifyActivity"
                + " com.privatra.pay.activity.UnifiedPay").split(" ")) {
            pm.getActivityInfo(new ComponentName(pkg, activity), 0);
        }
        // 微信按 <包名>.wxapi.WXEntryActivity 回调
        assertTrue(pm.getActivityInfo(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"), 0).exported);
        pm.getServiceInfo(new ComponentName(pkg, "com.talvinix.vvsdk.service.SdkService"), 0);
        assertTrue(pm.getServiceInfo(new ComponentName(pkg, "com.talvinix.vvsdk.service.RemoteService"), 0).exported);
        // WebDownloadListener: FileProvider.getUriForFile(app, app.getPackageName(), file)
        ProviderInfo provider = pm.resolveContentProvider(pkg, PackageManager.GET_META_DATA);
        assertEquals("android.support.v4.content.FileProvider", provider.name);
        assertEquals(id("ml_file_paths", "xml"), provider.metaData.getInt("android.support.FILE_PROVIDER_PATHS"));
    }

    private static int id(String name, String type) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // 下一个包
            }
        }
        throw new ClassNotFoundException(name);
    }
}
