package com.google.android.gms.appindexing;

public final class R {
  public static final class attr {
    /**
       @attr name com.google.android.gms.appindexing:circleCrop
    */
    public static final int circleCrop=0x7f030049;
    /**
       @attr name com.google.android.gms.appindexing:imageAspectRatio
    */
    public static final int imageAspectRatio=0x7f030092;
    /**
       @attr name com.google.android.gms.appindexing:imageAspectRatioAdjust
    */
    public static final int imageAspectRatioAdjust=0x7f030093;
  }
  public static final class color {
    public static final int common_action_bar_splitter=0x7f05002a;
    public static final int common_signin_btn_dark_text_default=0x7f05002b;
    public static final int common_signin_btn_dark_text_disabled=0x7f05002c;
    public static final int common_signin_btn_dark_text_focused=0x7f05002d;
    public static final int common_signin_btn_dark_text_pressed=0x7f05002e;
    public static final int common_signin_btn_default_background=0x7f05002f;
    public static final int common_signin_btn_light_text_default=0x7f050030;
    public static final int common_signin_btn_light_text_disabled=0x7f050031;
    public static final int common_signin_btn_light_text_focused=0x7f050032;
    public static final int common_signin_btn_light_text_pressed=0x7f050033;
    public static final int common_signin_btn_text_dark=0x7f050034;
    public static final int common_signin_btn_text_light=0x7f050035;
  }
  public static final class drawable {
    public static final int common_full_open_on_phone=0x7f07005a;
    public static final int common_ic_googleplayservices=0x7f07005b;
  }
  public static final class id {
    public static final int adjust_height=0x7f080012;
    public static final int adjust_width=0x7f080013;
    public static final int none=0x7f080076;
    public static final int normal=0x7f080077;
    public static final int wrap_content=0x7f0800d1;
  }
  public static final class integer {
    public static final int google_play_services_version=0x7f090006;
  }
  public static final class string {
    public static final int auth_google_play_services_client_facebook_display_name=0x7f0d0022;
    public static final int auth_google_play_services_client_google_display_name=0x7f0d0023;
    public static final int common_android_wear_notification_needs_update_text=0x7f0d0026;
    public static final int common_android_wear_update_text=0x7f0d0027;
    public static final int common_android_wear_update_title=0x7f0d0028;
    public static final int common_google_play_services_api_unavailable_text=0x7f0d0029;
    public static final int common_google_play_services_enable_button=0x7f0d002a;
    public static final int common_google_play_services_enable_text=0x7f0d002b;
    public static final int common_google_play_services_enable_title=0x7f0d002c;
    public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0d002d;
    public static final int common_google_play_services_install_button=0x7f0d002e;
    public static final int common_google_play_services_install_text_phone=0x7f0d002f;
    public static final int common_google_play_services_install_text_tablet=0x7f0d0030;
    public static final int common_google_play_services_install_title=0x7f0d0031;
    public static final int common_google_play_services_invalid_account_text=0x7f0d0032;
    public static final int common_google_play_services_invalid_account_title=0x7f0d0033;
    public static final int common_google_play_services_needs_enabling_title=0x7f0d0034;
    public static final int common_google_play_services_network_error_text=0x7f0d0035;
    public static final int common_google_play_services_network_error_title=0x7f0d0036;
    public static final int common_google_play_services_notification_needs_update_title=0x7f0d0037;
    public static final int common_google_play_services_notification_ticker=0x7f0d0038;
    public static final int common_google_play_services_sign_in_failed_text=0x7f0d0039;
    public static final int common_google_play_services_sign_in_failed_title=0x7f0d003a;
    public static final int common_google_play_services_unknown_issue=0x7f0d003b;
    public static final int common_google_play_services_unsupported_text=0x7f0d003c;
    public static final int common_google_play_services_unsupported_title=0x7f0d003d;
    public static final int common_google_play_services_update_button=0x7f0d003e;
    public static final int common_google_play_services_update_text=0x7f0d003f;
    public static final int common_google_play_services_update_title=0x7f0d0040;
    public static final int common_google_play_services_updating_text=0x7f0d0041;
    public static final int common_google_play_services_updating_title=0x7f0d0042;
    public static final int common_open_on_phone=0x7f0d0043;
  }
  public static final class styleable {
    /** Attributes that can be used with a LoadingImageView.
       @see #LoadingImageView_circleCrop
       @see #LoadingImageView_imageAspectRatio
       @see #LoadingImageView_imageAspectRatioAdjust
     */
    public static final int[] LoadingImageView = {
      0x7f030049, 0x7f030092, 0x7f030093
    };
    /**
      <p>This symbol is the offset where the {@link com.google.android.gms.appindexing.R.attr#circleCrop}
      attribute's value can be found in the {@link #LoadingImageView} array.
      @attr name com.google.android.gms.appindexing:circleCrop
    */
    public static final int LoadingImageView_circleCrop = 0;
    /**
      <p>This symbol is the offset where the {@link com.google.android.gms.appindexing.R.attr#imageAspectRatio}
      attribute's value can be found in the {@link #LoadingImageView} array.
      @attr name com.google.android.gms.appindexing:imageAspectRatio
    */
    public static final int LoadingImageView_imageAspectRatio = 1;
    /**
      <p>This symbol is the offset where the {@link com.google.android.gms.appindexing.R.attr#imageAspectRatioAdjust}
      attribute's value can be found in the {@link #LoadingImageView} array.
      @attr name com.google.android.gms.appindexing:imageAspectRatioAdjust
    */
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
  }
}
