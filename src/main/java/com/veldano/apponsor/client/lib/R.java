package com.veldano.apponsor.client.lib;

public final class R {

    public static final class drawable {
        public static final int apponsor_logo = 2130837504;
    }

    public static final class id {
        public static final int apoProfAttrListRowColumnName = 2131230858;
        public static final int apoProfAttrListRowColumnValue = 2131230860;
        public static final int apoProfAttrListRowColumnDiver = 2131230859;
        public static final int apponsor_wait_progress_bar = 2131230802;
        public static final int registrationTitle = 2131230780;
        public static final int sponsorLogo = 2131230781;
        public static final int sponsorTextScroll = 2131230782;
        public static final int textSponsorText = 2131230783;
        public static final int apponsor_register_activity_txtv_registrion_period = 2131230784;
        public static final int btnShowDataSet = 2131230785;
        public static final int btnSubmit = 2131230786;
        public static final int chkBoxApprove = 2131230787;
        public static final int btnCancel = 2131230788;
        public static final int unsupportedCountryTxtViewAppTxt = 2131230795;
        public static final int unsupportedCountryTxtViewNotSupportedTxt = 2131230796;
        public static final int unsupportedCountryTxtViewPublisherAlternativesTxt = 2131230797;
        public static final int unsupportedCountryBtnClose = 2131230798;
        public static final int apponsor_wait_imgv_logo = 2131230800;
        public static final int apponsor_wait_txtv_home = 2131230801;
        public static final int apponsor_wait_txtv_msg_title = 2131230803;
        public static final int apponsor_wait_txtv_msg_text = 2131230804;
        public static final int scrollViewPrivacyPolicy = 2131230855;
        public static final int textPrivacyPolicy = 2131230856;
        public static final int btnPrivacyPolicyOk = 2131230857;
        public static final int menu_privacy_policys = 2131230863;
    }

    public static final class layout {
        public static final int activity_register = 2130903043;
        public static final int activity_wait = 2130903048;
        public static final int privacy_policy = 2130903068;
        public static final int profile_attribute_row = 2130903069;
        public static final int activity_unsupported_country = 2130903046;
    }

    public static final class menu {
        public static final int activity_register_menu = 2131492864;
    }

    public static final class string {
        public static final int apponsor_client_lib_name = 2131099648;
        public static final int apponsor_sponsor_text_dummy = 2131099649;
        public static final int menu_privacy_policy = 2131099650;
        public static final int apponsor_exception_no_context = 2131099651;
        public static final int apponsor_exception_no_configuration = 2131099652;
        public static final int apponsor_exception_missing_configuration_attribute_appkey = 2131099653;
        public static final int apponsor_exception_missing_configuration_attribute_publickey = 2131099654;
        public static final int apponsor_exception_do_request = 2131099655;
        public static final int apponsor_exception_invalid_json_resobse = 2131099656;
        public static final int apponsor_exception_minimum_permissions = 2131099657;
        public static final int apponsor_exception_no_network_connection = 2131099658;
        public static final int apponsor_exception_no_email_account = 2131099659;
        public static final int apponsor_exception_no_device_id = 2131099660;
        public static final int apponsor_exception_unknown_offline_state = 2131099661;
        public static final int apponsor_exception_apponsor_service_not_available = 2131099662;
        public static final int apponsor_exception_no_active_session = 2131099663;
        public static final int apponsor_exception_no_sponsor_found = 2131099664;
        public static final int apponsor_exception_missing_permission = 2131099665;
        public static final int apponsor_exception_attribute_encryption = 2131099666;
        public static final int apponsor_exception_registration_not_approved = 2131099667;
        public static final int apponsor_exception_no_sponsor_selected = 2131099668;
        public static final int apponsor_exception_no_locale = 2131099669;
        public static final int apponsor_exception_country_not_allowed = 2131099670;
        public static final int apponsor_exception_apponsor_manager_not_initialized = 2131099671;
        public static final int apponsor_messages_response_state_blocked = 2131099672;
        public static final int apponsor_messages_response_state_registered = 2131099673;
        public static final int apponsor_messages_response_state_unknown = 2131099674;
        public static final int apponsor_messages_response_state_expired = 2131099675;
        public static final int apponsor_messages_response_sponsor_not_found = 2131099676;
        public static final int apponsor_messages_response_sponsor_found = 2131099677;
        public static final int apponsor_messages_response_registration_state_failed = 2131099678;
        public static final int apponsor_messages_response_registration_state_invalid = 2131099679;
        public static final int apponsor_messages_response_registration_state_registered = 2131099680;
        public static final int apponsor_messages_response_registration_state_successful = 2131099681;
        public static final int apponsor_messages_response_approve_yes = 2131099682;
        public static final int apponsor_messages_response_approve_no = 2131099683;
        public static final int apponsor_messages_exceptions_missing_client_lib_vesion = 2131099684;
        public static final int apponsor_messages_exceptions_invalid_request = 2131099685;
        public static final int apponsor_messages_exceptions_missing_locale = 2131099686;
        public static final int apponsor_messages_exceptions_unsupported_locale = 2131099687;
        public static final int apponsor_messages_exceptions_no_session_found = 2131099688;
        public static final int apponsor_messages_exceptions_session_closed = 2131099689;
        public static final int apponsor_messages_exceptions_session_timeout = 2131099690;
        public static final int apponsor_messages_exceptions_unknown_sponsor_id = 2131099691;
        public static final int apponsor_messages_exceptions_unknown_sponsor_profile = 2131099692;
        public static final int apponsor_messages_exceptions_json_profile_data_exception = 2131099693;
        public static final int apponsor_messages_exceptions_unknown_app_key = 2131099694;
        public static final int apponsor_dialog_progress_verify_state_message = 2131099706;
        public static final int apponsor_approve = 2131099695;
        public static final int apponsor_dataset = 2131099696;
        public static final int apponsor_sponsor_logo_description = 2131099697;
        public static final int apponsor_btn_cancel = 2131099698;
        public static final int apponsor_btn_submit = 2131099699;
        public static final int apponsor_btn_ok = 2131099700;
        public static final int apponsor_btn_close = 2131099701;
        public static final int apponsor_dialogs_title_error = 2131099702;
        public static final int apponsor_title_registration = 2131099703;
        public static final int apponsor_dialog_profile_attributes_list = 2131099704;
        public static final int apponsor_dialog_progress_verify_title = 2131099705;
        public static final int apponsor_dialog_progress_verify_find_sponsor_message = 2131099707;
        public static final int apponsor_dialog_progress_verify_register_message = 2131099708;
        public static final int apponsor_default_sponsortext = 2131099709;
        public static final int apponsor_list_row_column_attribute_name = 2131099710;
        public static final int apponsor_list_row_column_attribute_diver = 2131099711;
        public static final int apponsor_list_row_column_attribute_value = 2131099712;
        public static final int apponsor_profile_attribute_labels_displayname = 2131099713;
        public static final int apponsor_profile_attribute_labels_locale = 2131099714;
        public static final int apponsor_profile_attribute_labels_email = 2131099715;
        public static final int apponsor_profile_attribute_labels_carrier = 2131099716;
        public static final int apponsor_profile_attribute_labels_sim_operator = 2131099717;
        public static final int apponsor_profile_attribute_labels_model = 2131099718;
        public static final int apponsor_profile_attribute_labels_emaildomain = 2131099719;
        public static final int apponsor_profile_attribute_labels_sponsortext = 2131099720;
        public static final int apponsor_privacy_policy_activity_title = 2131099721;
        public static final int apponsor_privacy_policy_text_dummy = 2131099722;
        public static final int apponsor_default_privacy_policy_text = 2131099723;
        public static final int title_activity_unsupported_country = 2131099724;
        public static final int apponsor_unsupported_country_act_app_text = 2131099725;
        public static final int apponsor_unsupported_country_act_not_supported_text = 2131099726;
        public static final int apponsor_unsupported_country_act_publisher_alternatives = 2131099727;
        public static final int apponsor_logo_content_description = 2131099728;
        public static final int apponsor_home_link = 2131099729;
        public static final int apponsor_wait_msg_title_dummy = 2131099730;
        public static final int apponsor_wait_msg_text_dummy = 2131099731;
        public static final int apponsor_registration_period_dummy = 2131099732;
        public static final int apponsor_registration_period_text = 2131099733;
        public static final int apponsor_registration_period_default = 2131099734;
        public static final int apponsor_registration_period_unlimited = 2131099735;
        public static final int apponsor_registration_period_one_year = 2131099736;
    }

    public static final class style {
        public static final int ApponsorBaseTheme = 2131165184;
        public static final int ApponsorTheme = 2131165185;
        public static final int ApponsorWaitActivity = 2131165186;
    }
}
