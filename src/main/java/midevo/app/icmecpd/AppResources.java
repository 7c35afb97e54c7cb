/*
 * Maps resource names to fixed integer handles, sorted into nested holder classes named color,
 * dimen, drawable, id, layout, menu, mipmap, raw, string and style. None of the classes has
 * behaviour. Each holds public static int fields that other code reads by a qualified name such as
 * AppResources.id.btnLogin. The ten holders use separate numeric ranges that rise in the order the
 * holders appear, so a bare integer can be traced back to its holder by range. Within one holder,
 * values rise with the names in character-code order. Reading a field only initializes its own
 * holder, and the holders do not depend on each other, so no call order is needed.
 */
package midevo.app.icmecpd;

/**
 * Declared final with a private constructor, so it cannot be subclassed or created from outside,
 * and it acts only as a namespace for the nested holders. Every field lives in a nested class and
 * is named in three parts, outer class, then holder, then field. For example,
 * AppResources.layout.activity_login resolves to 2131427371.
 */
public final class AppResources {
    /**
     * Nothing in this class calls the constructor, so this code never creates an AppResources
     * object. The body can stay empty because the class has no instance state to set up.
     */
    private AppResources() {}

    /**
     * Spans 2131034112 to 2131035227. The first 141 fields, AliceBlue to YellowGreen, take
     * consecutive values: YellowGreen is 2131034112 + 140 = 2131034252. The fields from
     * colorAccent on skip ahead and leave gaps, so arithmetic between two values only holds inside
     * that unbroken run. These fields, like those in every holder here, are static but not final.
     * That means they are not constant expressions, so a switch cannot use them as case labels. It
     * also means readers load the current field value at run time instead of having it copied in
     * when their own code is compiled.
     */
    public static final class color {
        /**
         * Inside the unbroken run, a value follows from position. Black is the eighth field, so
         * its value is 2131034112 + 7 = 2131034119, which matches its literal below.
         */
        public static int AliceBlue=2131034112;
        public static int AntiqueWhite=2131034113;
        public static int Aqua=2131034114;
        public static int Aquamarine=2131034115;
        public static int Azure=2131034116;
        public static int Beige=2131034117;
        public static int Bisque=2131034118;
        public static int Black=2131034119;
        public static int BlanchedAlmond=2131034120;
        public static int Blue=2131034121;
        public static int BlueViolet=2131034122;
        public static int Brown=2131034123;
        public static int BurlyWood=2131034124;
        public static int CadetBlue=2131034125;
        public static int Chartreuse=2131034126;
        public static int Chocolate=2131034127;
        public static int Coral=2131034128;
        public static int CornflowerBlue=2131034129;
        public static int Cornsilk=2131034130;
        public static int Crimson=2131034131;
        public static int Cyan=2131034132;
        public static int DarkBlue=2131034133;
        public static int DarkCyan=2131034134;
        public static int DarkGoldenrod=2131034135;
        public static int DarkGray=2131034136;
        public static int DarkGreen=2131034137;
        public static int DarkKhaki=2131034138;
        public static int DarkMagenta=2131034139;
        public static int DarkOliveGreen=2131034140;
        public static int DarkOrange=2131034141;
        public static int DarkOrchid=2131034142;
        public static int DarkRed=2131034143;
        public static int DarkSalmon=2131034144;
        public static int DarkSeaGreen=2131034145;
        public static int DarkSlateBlue=2131034146;
        public static int DarkSlateGray=2131034147;
        public static int DarkTurquoise=2131034148;
        public static int DarkViolet=2131034149;
        public static int DeepPink=2131034150;
        public static int DeepSkyBlue=2131034151;
        public static int DimGray=2131034152;
        public static int DodgerBlue=2131034153;
        public static int FireBrick=2131034154;
        public static int FloralWhite=2131034155;
        public static int ForestGreen=2131034156;
        public static int Fuchsia=2131034157;
        public static int Gainsboro=2131034158;
        public static int GhostWhite=2131034159;
        public static int Gold=2131034160;
        public static int Goldenrod=2131034161;
        public static int Gray=2131034162;
        public static int Green=2131034163;
        public static int GreenYellow=2131034164;
        public static int Honeydew=2131034165;
        public static int HotPink=2131034166;
        public static int IndianRed=2131034167;
        public static int Indigo=2131034168;
        public static int Ivory=2131034169;
        public static int Khaki=2131034170;
        public static int Lavender=2131034171;
        public static int LavenderBlush=2131034172;
        public static int LawnGreen=2131034173;
        public static int LemonChiffon=2131034174;
        public static int LightBlue=2131034175;
        public static int LightCoral=2131034176;
        public static int LightCyan=2131034177;
        public static int LightGoldenrodYellow=2131034178;
        public static int LightGreen=2131034179;
        public static int LightGrey=2131034180;
        public static int LightPink=2131034181;
        public static int LightSalmon=2131034182;
        public static int LightSeaGreen=2131034183;
        public static int LightSkyBlue=2131034184;
        public static int LightSlateGray=2131034185;
        public static int LightSteelBlue=2131034186;
        public static int LightYellow=2131034187;
        public static int Lime=2131034188;
        public static int LimeGreen=2131034189;
        public static int Linen=2131034190;
        public static int Magenta=2131034191;
        public static int Maroon=2131034192;
        public static int MediumAquamarine=2131034193;
        public static int MediumBlue=2131034194;
        public static int MediumOrchid=2131034195;
        public static int MediumPurple=2131034196;
        public static int MediumSeaGreen=2131034197;
        public static int MediumSlateBlue=2131034198;
        public static int MediumSpringGreen=2131034199;
        public static int MediumTurquoise=2131034200;
        public static int MediumVioletRed=2131034201;
        public static int MidnightBlue=2131034202;
        public static int MintCream=2131034203;
        public static int MistyRose=2131034204;
        public static int Moccasin=2131034205;
        public static int NavajoWhite=2131034206;
        public static int Navy=2131034207;
        public static int OldLace=2131034208;
        public static int Olive=2131034209;
        public static int OliveDrab=2131034210;
        public static int Orange=2131034211;
        public static int OrangeRed=2131034212;
        public static int Orchid=2131034213;
        public static int PaleGoldenrod=2131034214;
        public static int PaleGreen=2131034215;
        public static int PaleTurquoise=2131034216;
        public static int PaleVioletRed=2131034217;
        public static int PapayaWhip=2131034218;
        public static int PeachPuff=2131034219;
        public static int Peru=2131034220;
        public static int Pink=2131034221;
        public static int Plum=2131034222;
        public static int PowderBlue=2131034223;
        public static int Purple=2131034224;
        public static int Red=2131034225;
        public static int RosyBrown=2131034226;
        public static int RoyalBlue=2131034227;
        public static int SaddleBrown=2131034228;
        public static int Salmon=2131034229;
        public static int SandyBrown=2131034230;
        public static int SeaGreen=2131034231;
        public static int Seashell=2131034232;
        public static int Sienna=2131034233;
        public static int Silver=2131034234;
        public static int SkyBlue=2131034235;
        public static int SlateBlue=2131034236;
        public static int SlateGray=2131034237;
        public static int Snow=2131034238;
        public static int SpringGreen=2131034239;
        public static int SteelBlue=2131034240;
        public static int Tan=2131034241;
        public static int Teal=2131034242;
        public static int Thistle=2131034243;
        public static int Tomato=2131034244;
        /**
         * Java names are case-sensitive, so this field and the lowercase transparent further down
         * are two separate entries, 2131034245 here and 2131035225 there. A reference with the
         * wrong case still compiles and quietly reads the other number.
         */
        public static int Transparent=2131034245;
        public static int Turquoise=2131034246;
        public static int Violet=2131034247;
        public static int Wheat=2131034248;
        public static int White=2131034249;
        public static int WhiteSmoke=2131034250;
        public static int Yellow=2131034251;
        public static int YellowGreen=2131034252;
        /**
         * The run breaks here. YellowGreen ended at 2131034252 and colorAccent starts at
         * 2131034304, leaving 51 values unused by this holder. Lowercase letters have higher
         * character codes than capitals, which is why every lowercase name comes after YellowGreen
         * instead of mixing in alphabetically with the capitalised ones.
         */
        public static int colorAccent=2131034304;
        public static int colorPrimary=2131034305;
        public static int colorPrimaryDark=2131034306;
        /**
         * The string holder has a field with the same name, contents_text, at 2131820737. The two
         * numbers are unrelated, so the holder named in a reference decides which one is read. The
         * same applies to result_text below, which is 2131035207 here and 2131820965 in the string
         * holder.
         */
        public static int contents_text=2131034318;
        public static int encode_view=2131034361;
        public static int ios_tint=2131034368;
        /**
         * Values jump from ios_tint at 2131034368 to 2131035196 here, a gap of 827. This holder's
         * range is therefore far wider than its field count suggests.
         */
        public static int possible_result_points=2131035196;
        public static int result_minor_text=2131035205;
        public static int result_points=2131035206;
        public static int result_text=2131035207;
        public static int result_view=2131035208;
        public static int status_text=2131035215;
        public static int theme_color=2131035222;
        /**
         * Sits at 2131035225 between theme_color at 2131035222 and viewfinder_laser at 2131035226,
         * so 2131035223 and 2131035224 are unused by this holder even though the names are
         * neighbours.
         */
        public static int transparent=2131035225;
        public static int viewfinder_laser=2131035226;
        public static int viewfinder_mask=2131035227;

        /**
         * Blocks creation from outside AppResources. Every holder below ends with the same private
         * constructor, because each carries only static fields and an instance would hold no
         * state.
         */
        private color() {}
    }

    /**
     * Spans 2131099729 to 2131100690, well above the color holder's top value of 2131035227, so
     * the two ranges cannot collide. The longest unbroken stretch is the last eight fields,
     * spacing_10dp to titlebar_title_height, at 2131100683 to 2131100690.
     */
    public static final class dimen {
        public static int activity_horizontal_margin=2131099729;
        public static int activity_vertical_margin=2131099730;
        /**
         * Values 2131099731 to 2131099733 are skipped between activity_vertical_margin and this
         * field, so neighbouring names do not imply neighbouring values.
         */
        public static int btn_text_size=2131099734;
        /**
         * The five content_ fields are consecutive, 2131099746 to 2131099750, ordered bottom,
         * left, right, text, top by their letters rather than by any layout sense.
         */
        public static int content_bottom_spacing=2131099746;
        public static int content_left_spacing=2131099747;
        public static int content_right_spacing=2131099748;
        public static int content_text_size=2131099749;
        public static int content_top_spacing=2131099750;
        public static int fab_margin=2131099804;
        public static int half_padding=2131099808;
        /**
         * Names sort by character, not by the numbers inside them. After spacing_, the character 1
         * sorts before 3 and 5, so spacing_10dp gets 2131100683, ahead of spacing_3dp at
         * 2131100684 and spacing_5dp at 2131100685.
         */
        public static int spacing_10dp=2131100683;
        public static int spacing_3dp=2131100684;
        public static int spacing_5dp=2131100685;
        public static int standard_padding=2131100686;
        /**
         * The four titlebar_ fields run 2131100687 to 2131100690 in the letter order full, no,
         * small, title.
         */
        public static int titlebar_full_height=2131100687;
        public static int titlebar_no_height=2131100688;
        public static int titlebar_small_height=2131100689;
        public static int titlebar_title_height=2131100690;

        private dimen() {}
    }

    /**
     * Spans 2131165304 to 2131165514 in name order, with scattered gaps. For example,
     * ic_launcher_foreground at 2131165398 is followed by icon_calendar at 2131165408, which
     * leaves nine values unused.
     */
    public static final class drawable {
        public static int alert_message_cell_text_view_background=2131165304;
        public static int b1=2131165307;
        public static int b2=2131165308;
        public static int backspace=2131165309;
        public static int bg_but_disable=2131165310;
        public static int bg_transparent=2131165311;
        public static int border_theme_color=2131165312;
        public static int border_white=2131165313;
        public static int browser_btn=2131165314;
        /**
         * btn_login (2131165319) comes before but_highlight (2131165325) because names are
         * compared character by character until they differ, and at the second character n sorts
         * before u. btn_login_h takes the next value, 2131165320, because a name that extends a
         * shorter one sorts right after it.
         */
        public static int btn_login=2131165319;
        public static int btn_login_h=2131165320;
        public static int but_highlight=2131165325;
        public static int button_shape=2131165326;
        public static int cell_disabled_selector=2131165327;
        public static int cell_selector=2131165328;
        public static int cmecpd=2131165329;
        /**
         * Numeric suffixes sort as text, not as numbers. cmecpd_1024 (2131165330) precedes
         * cmecpd_120 (2131165331) because after cmecpd_1 the character 0 is lower than 2.
         * cmecpd_29 (2131165333) follows cmecpd_152 (2131165332) because 2 is higher than 1.
         * Likewise cmecpd_76_noti_icon (2131165338) comes straight after cmecpd_76.
         */
        public static int cmecpd_1024=2131165330;
        public static int cmecpd_120=2131165331;
        public static int cmecpd_152=2131165332;
        public static int cmecpd_29=2131165333;
        public static int cmecpd_40=2131165334;
        public static int cmecpd_58=2131165335;
        public static int cmecpd_60=2131165336;
        public static int cmecpd_76=2131165337;
        public static int cmecpd_76_noti_icon=2131165338;
        public static int cmecpd_80=2131165339;
        public static int disclosure_indicator=2131165364;
        /**
         * Underscore has a lower character code than h, so e_hkam_login and its numbered variants
         * (2131165365 to 2131165367) come before the ehkam_ names, which start at 2131165368.
         */
        public static int e_hkam_login=2131165365;
        public static int e_hkam_login_1=2131165366;
        public static int e_hkam_login_3=2131165367;
        public static int ehkam_alert_logo=2131165368;
        public static int ehkam_login_1=2131165369;
        public static int ehkam_login_2=2131165370;
        public static int ehkam_login_3=2131165371;
        public static int ehkam_login_5=2131165372;
        public static int hkam_banner=2131165375;
        public static int hkam_logo=2131165376;
        public static int ic_action_back=2131165377;
        public static int ic_action_cancel=2131165378;
        public static int ic_action_forward=2131165379;
        public static int ic_action_menu=2131165380;
        public static int ic_action_option=2131165381;
        public static int ic_action_refresh=2131165382;
        public static int ic_action_remove=2131165383;
        /**
         * The mipmap holder also has a field named ic_launcher, with value 2131623936.
         * ic_launcher_foreground likewise appears in both holders, as 2131165398 here and
         * 2131623937 there. The holder named in the reference picks the value, and because the
         * ranges do not overlap, the paired values are never equal.
         */
        public static int ic_launcher=2131165396;
        public static int ic_launcher_background=2131165397;
        public static int ic_launcher_foreground=2131165398;
        public static int icon_calendar=2131165408;
        public static int icon_cam=2131165409;
        public static int icon_down=2131165410;
        public static int icon_focus=2131165411;
        public static int icon_gear=2131165412;
        public static int icon_input=2131165413;
        public static int icon_list=2131165414;
        public static int icon_menu=2131165415;
        public static int icon_next=2131165416;
        public static int icon_prev=2131165417;
        public static int icon_profile=2131165418;
        public static int icon_pwd=2131165419;
        public static int icon_sync=2131165420;
        public static int icon_user=2131165421;
        public static int icon_webnext=2131165422;
        public static int icon_webprev=2131165423;
        public static int login_280=2131165424;
        public static int loginbtn=2131165425;
        public static int menu_dropdown_panel_mypopupmenustyle=2131165448;
        /**
         * Another gap: menu_dropdown_panel_mypopupmenustyle is 2131165448 and normal_login is
         * 2131165487, leaving 38 values unused here.
         */
        public static int normal_login=2131165487;
        public static int normal_login_1=2131165488;
        public static int normal_login_2=2131165489;
        public static int or_image=2131165503;
        public static int popup_menu_selector=2131165504;
        public static int red_line=2131165505;
        /**
         * The nine tab_btn_ fields are consecutive, 2131165506 to 2131165514. They are grouped
         * left, middle, right, and within each group the bare name comes first, then _pressed,
         * then _selector, since p sorts before s.
         */
        public static int tab_btn_left=2131165506;
        public static int tab_btn_left_pressed=2131165507;
        public static int tab_btn_left_selector=2131165508;
        public static int tab_btn_middle=2131165509;
        public static int tab_btn_middle_pressed=2131165510;
        public static int tab_btn_middle_selector=2131165511;
        public static int tab_btn_right=2131165512;
        public static int tab_btn_right_pressed=2131165513;
        public static int tab_btn_right_selector=2131165514;

        /**
         * Closes the drawable holder. Like the others, it cannot be instantiated from outside
         * AppResources.
         */
        private drawable() {}
    }

    /**
     * The largest holder, spanning 2131230723 to 2131231482. Capitalised names come first, from
     * BtnConfirm to View (2131230723 to 2131230751). The lowercase names follow, starting with
     * action_change_mode at 2131230797, so 45 values between the two groups are unused here.
     */
    public static final class id {
        /**
         * Because names are case-sensitive, BtnConfirm (2131230723) and btnConfirm (2131230861)
         * are two distinct ids. The same holds for LinearLayout1 (2131230736) and linearLayout1
         * (2131231104). A reference spelled with the wrong case still compiles and reads the other
         * value.
         */
        public static int BtnConfirm=2131230723;
        public static int ConfirmCourseTitle=2131230725;
        public static int ConfirmEventCourse=2131230726;
        public static int ConfirmEventDateTime=2131230727;
        public static int ConfirmRegName=2131230728;
        public static int ConfirmVenue=2131230729;
        /**
         * Sorts after ConfirmVenue (2131230729) because the underscore's code is higher than every
         * capital letter, which gives it 2131230730.
         */
        public static int Confirm_checkbox_panel=2131230730;
        public static int CourseInfoID=2131230731;
        public static int DateTextView=2131230732;
        public static int DigitCodeBtn=2131230733;
        public static int EventInfoID=2131230734;
        public static int LinearLayout1=2131230736;
        public static int QRCodeBtn=2131230739;
        public static int RelativeLayout1=2131230740;
        public static int TextView01=2131230748;
        public static int TimeInfoID=2131230749;
        public static int VenueInfoID=2131230750;
        public static int View=2131230751;
        public static int action_change_mode=2131230797;
        public static int action_settings=2131230807;
        public static int additional_msg=2131230812;
        public static int alert_message_label=2131230817;
        public static int attendanceList=2131230829;
        public static int autoResizeTextView3=2131230836;
        public static int autoResizeTextView7=2131230837;
        /**
         * The btn fields from btnActivate to btnViewProfile take consecutive values, 2131230857 to
         * 2131230875, so each is the previous one plus one. btnConfirm in this run, at 2131230861,
         * is the lowercase counterpart of BtnConfirm.
         */
        public static int btnActivate=2131230857;
        public static int btnAltAction=2131230858;
        public static int btnAltViewAction=2131230859;
        public static int btnBack=2131230860;
        public static int btnConfirm=2131230861;
        public static int btnD=2131230862;
        public static int btnInput=2131230863;
        public static int btnLogin=2131230864;
        public static int btnM=2131230865;
        public static int btnML=2131230866;
        public static int btnMS=2131230867;
        public static int btnNext=2131230868;
        public static int btnRefresh=2131230869;
        public static int btnScan=2131230870;
        public static int btnSearch=2131230871;
        public static int btnSearchCollege=2131230872;
        public static int btnStop=2131230873;
        public static int btnViewEventDetails=2131230874;
        public static int btnViewProfile=2131230875;
        public static int celltextview=2131230881;
        public static int checkbox_attendee=2131230891;
        public static int checkbox_chairman=2131230892;
        public static int checkbox_duration_chairman=2131230893;
        public static int checkbox_duration_speaker=2131230894;
        public static int checkbox_others=2131230895;
        public static int checkbox_speaker=2131230896;
        public static int collegeListView=2131230906;
        public static int contents_text_view=2131230913;
        public static int continueButton_1=2131230915;
        public static int decode=2131230929;
        public static int decode_failed=2131230930;
        public static int decode_succeeded=2131230931;
        public static int duration_hour=2131230958;
        public static int duration_hour_edt=2131230959;
        public static int duration_min=2131230960;
        public static int duration_min_edt=2131230961;
        public static int duration_txt=2131230962;
        public static int e_hkam_login_image_view=2131230963;
        public static int editTextLoginInfo=2131230969;
        public static int editTextPassword=2131230970;
        public static int edttxt=2131230973;
        public static int enterBirthDay=2131230980;
        public static int enterBirthDay_1=2131230981;
        public static int enterBirthMonth=2131230982;
        public static int enterBirthMonth_1=2131230983;
        public static int enterChangePwdConfirm=2131230984;
        public static int enterChangePwdNew=2131230985;
        public static int enterChangePwdNotification=2131230986;
        public static int enterChangePwdOriginal=2131230987;
        /**
         * Capital E (code 69) sorts before lowercase d (code 100), so enterEmailEdtxt takes
         * 2131230988 and enterEmaildtxt_1 takes the next value, 2131230989.
         */
        public static int enterEmailEdtxt=2131230988;
        public static int enterEmaildtxt_1=2131230989;
        public static int enterEmaildtxt_2=2131230990;
        /**
         * enterHKAMIDEdtxt (2131230991) and enterHkamidEdtxt (2131230992) differ only in letter
         * case. They are separate fields with adjacent values, and the capital K sorts first.
         */
        public static int enterHKAMIDEdtxt=2131230991;
        public static int enterHkamidEdtxt=2131230992;
        public static int enterSurnameEdtxt=2131230993;
        public static int enterSurnameEdtxt_1=2131230994;
        public static int enterloginName=2131230995;
        public static int etx_others=2131230998;
        public static int fragment1=2131231016;
        public static int funcHeader2=2131231020;
        public static int globalActionBar=2131231023;
        public static int globalTitleBar=2131231024;
        public static int hr_chairman=2131231040;
        public static int hr_speaker=2131231041;
        public static int imageButton1=2131231049;
        public static int imageView2=2131231050;
        public static int imageViewIcon=2131231051;
        public static int image_view=2131231052;
        public static int imgDisIndi=2131231053;
        public static int imgDiscIndi=2131231054;
        public static int inputAssistView=2131231059;
        public static int inputLayout=2131231060;
        public static int launch_product_query=2131231068;
        public static int layout_1=2131231070;
        public static int layout_confirm=2131231071;
        public static int layout_score=2131231072;
        public static int lblCollege=2131231073;
        public static int lblDate=2131231074;
        public static int lblEvent=2131231075;
        public static int lblEventRemarks=2131231076;
        public static int lblEventTitle=2131231077;
        public static int lblInfo=2131231078;
        public static int lblInputInfo=2131231079;
        public static int lblRegName=2131231080;
        public static int lblRemarks=2131231081;
        public static int lblScanInfo=2131231082;
        public static int lblSearchInfo=2131231083;
        public static int lblStatus=2131231084;
        public static int lblTitle1=2131231085;
        public static int lblTitle2=2131231086;
        public static int lblTitle3=2131231087;
        public static int lblTotal=2131231088;
        /**
         * An underscore after lbl sorts after every capital letter in that position. So lblTotal
         * closes the lblX group at 2131231088, and this field continues at 2131231089.
         */
        public static int lbl_duration_chairman=2131231089;
        public static int lbl_duration_speaker=2131231090;
        public static int lbl_hr_chairman=2131231091;
        public static int lbl_hr_speaker=2131231092;
        public static int lbl_min_chairman=2131231093;
        public static int lbl_min_speaker=2131231094;
        public static int lbl_role=2131231095;
        public static int leftBarButton=2131231097;
        /**
         * Three close names show how ties are broken. At the seventh character, capital L comes
         * before underscore, which comes before lowercase l. That gives linearLayout1 2131231104,
         * linear_layout_validate_mail 2131231105 and linearlayout3 2131231106.
         */
        public static int linearLayout1=2131231104;
        public static int linear_layout_validate_mail=2131231105;
        public static int linearlayout3=2131231106;
        public static int linkToFindID=2131231107;
        /**
         * listFellow at 2131231108 and listView1 at 2131231110 are not adjacent, because
         * 2131231109 is unused by this holder. The next field's value cannot be found by adding
         * one to this one.
         */
        public static int listFellow=2131231108;
        public static int listView1=2131231110;
        public static int listViewAttendance=2131231111;
        public static int listViewEvent=2131231112;
        public static int listViewFellowFunc=2131231113;
        public static int listViewFunc2=2131231114;
        public static int listViewProfile=2131231115;
        public static int listViewRole=2131231116;
        public static int min_chairman=2131231146;
        public static int min_speaker=2131231147;
        public static int normal_login_image_view=2131231196;
        public static int oAuth_linear_layout=2131231201;
        public static int or_text_view=2131231222;
        public static int pinEntry=2131231238;
        public static int please_select_text_view=2131231239;
        public static int pointListView=2131231240;
        public static int point_cell=2131231241;
        public static int preview_view=2131231245;
        public static int qrdecoderview=2131231248;
        public static int qrdecoderview2=2131231249;
        public static int quit=2131231250;
        public static int radio_email=2131231252;
        public static int radio_hkamid=2131231253;
        public static int red_line_image=2131231256;
        public static int relativeLayout3=2131231257;
        public static int relativeLayoutAppTitleBar=2131231258;
        public static int relativeLayoutTitleBar=2131231259;
        public static int relativeLayoutView=2131231260;
        public static int relative_layout_1=2131231261;
        public static int remark_edittxt=2131231262;
        public static int remark_txt=2131231263;
        public static int restart_preview=2131231265;
        public static int return_scan_result=2131231267;
        public static int rightBarButton=2131231270;
        public static int scanLayout=2131231280;
        public static int scrollView1=2131231286;
        public static int scroll_view_confirm=2131231287;
        public static int searchCollegeEtx=2131231289;
        public static int searchCollegeEtx_btn=2131231290;
        public static int searchLayout=2131231291;
        public static int send_email_back=2131231305;
        public static int send_email_succ_msg=2131231306;
        public static int sideIndex=2131231313;
        public static int spinner1=2131231325;
        public static int spinner2=2131231326;
        public static int submit=2131231347;
        public static int tabLayout=2131231350;
        public static int textView1=2131231372;
        public static int textView2=2131231373;
        public static int textView3=2131231374;
        public static int textView5=2131231375;
        public static int textView6=2131231376;
        public static int textView7=2131231377;
        public static int textViewCell=2131231378;
        public static int textViewCellTime=2131231379;
        public static int textViewLastUpdatedDate=2131231380;
        public static int textViewNameTitle=2131231381;
        public static int textViewNonPassiveScore=2131231382;
        public static int textViewPassiveScore=2131231383;
        public static int textViewTitle=2131231384;
        public static int textViewTotalScore=2131231385;
        public static int titleBar=2131231397;
        public static int titleChangePwdConfirm=2131231398;
        public static int titleChangePwdNew=2131231399;
        public static int titleChangePwdOriginal=2131231400;
        public static int titleEnterDOB=2131231402;
        public static int titleEnterDOB_1=2131231403;
        public static int titleEnterEmail=2131231404;
        public static int titleEnterEmail_1=2131231405;
        public static int titleEnterEmail_2=2131231406;
        public static int titleEnterEmail_hint_2=2131231407;
        public static int titleEnterHKAMID=2131231408;
        public static int titleEnterHKAMID_hint=2131231409;
        public static int titleEnterPassword_2_1=2131231410;
        public static int titleEnterPassword_2_2=2131231411;
        public static int titleEnterPassword_2_3=2131231412;
        public static int titleEnterPassword_2_4=2131231413;
        public static int titleEnterPassword_hint_2_1=2131231414;
        public static int titleEnterSurname=2131231415;
        public static int titleEnterSurname_1=2131231416;
        public static int titleLoginName=2131231417;
        public static int titleLoginName_hint=2131231418;
        public static int txtButtonDescription=2131231436;
        public static int txtCollege=2131231437;
        public static int txtConfirmStatus=2131231438;
        public static int txtContactTel=2131231439;
        public static int txtEventDetail=2131231440;
        public static int txtEventId=2131231441;
        public static int txtEventInfo=2131231442;
        public static int txtEventName=2131231443;
        public static int txtEventStatus=2131231444;
        public static int txtHkamId=2131231445;
        public static int txtName=2131231446;
        public static int txtPassword=2131231447;
        public static int txtRegInfo=2131231448;
        public static int txtRemark=2131231449;
        public static int txtSubmitStatus=2131231450;
        public static int txtTerms=2131231451;
        public static int txtTermsTitle=2131231452;
        public static int txtTime=2131231453;
        public static int txtTitle=2131231454;
        public static int txtUserName=2131231455;
        public static int txtview=2131231456;
        public static int txv_1=2131231457;
        public static int txv_2=2131231458;
        public static int version=2131231464;
        public static int view1=2131231467;
        /**
         * The layout holder has a field with the same name at 2131427480. The id entry and the
         * layout entry are different numbers, and the same pairing holds for view_cell1,
         * view_cell2 and view_cell4.
         */
        public static int view_alert_message_cell=2131231468;
        public static int view_browser_text_view=2131231469;
        public static int view_cell1=2131231470;
        public static int view_cell2=2131231471;
        public static int view_cell4=2131231472;
        public static int viewfinder_view=2131231479;
        /**
         * The highest id, 2131231482. The layout holder starts at 2131427356, so the two ranges
         * sit far apart.
         */
        public static int webView1=2131231482;

        /**
         * Closes the id holder. Its fields stay reachable only through the static qualified names.
         */
        private id() {}
    }

    /**
     * Spans 2131427356 to 2131427484. After activity_select_mode at 2131427378, capture jumps to
     * 2131427381. Later, dialog_org_manual jumps from custom_actionbar's 2131427391 to 2131427408.
     */
    public static final class layout {
        public static int activity_browser=2131427356;
        public static int activity_capture_option=2131427357;
        public static int activity_fellow_attendance_detail=2131427358;
        public static int activity_fellow_attendance_records=2131427359;
        public static int activity_fellow_confirm_attendance=2131427360;
        public static int activity_fellow_content=2131427361;
        public static int activity_fellow_first_time_login=2131427362;
        public static int activity_fellow_forgotpwd_find_hkamid=2131427363;
        public static int activity_fellow_forgotpwd_send_email=2131427364;
        public static int activity_fellow_forgotpwd_validate_email=2131427365;
        public static int activity_fellow_forgotpwd_validation=2131427366;
        public static int activity_fellow_point_list=2131427367;
        public static int activity_fellow_scan=2131427368;
        public static int activity_fellow_select_role=2131427369;
        public static int activity_first_launch=2131427370;
        public static int activity_login=2131427371;
        public static int activity_login_option=2131427372;
        public static int activity_numeric_digit=2131427373;
        public static int activity_organizer_attendance_records=2131427374;
        public static int activity_organizer_content=2131427375;
        public static int activity_organizer_event_list=2131427376;
        public static int activity_organizer_take_attendance=2131427377;
        public static int activity_select_mode=2131427378;
        public static int capture=2131427381;
        public static int cell_attendance=2131427382;
        public static int cell_fellow_role=2131427383;
        public static int cell_org_attendance=2131427384;
        public static int cell_org_college=2131427385;
        public static int cell_org_event=2131427386;
        public static int cell_org_reg=2131427387;
        public static int cell_org_reg_disabled=2131427388;
        public static int cell_point=2131427389;
        public static int change_password=2131427390;
        public static int custom_actionbar=2131427391;
        public static int dialog_org_manual=2131427408;
        public static int dialog_org_unlock=2131427409;
        public static int dialog_org_verify_dob=2131427410;
        public static int encode=2131427411;
        public static int global_action_bar=2131427412;
        public static int global_title_bar=2131427413;
        public static int list_org_college=2131427416;
        /**
         * Shares its name with an id field at 2131231468. Code passing a number where a layout is
         * expected must take it from this holder, or it gets the unrelated id value.
         */
        public static int view_alert_message_cell=2131427480;
        public static int view_cell=2131427481;
        public static int view_cell1=2131427482;
        public static int view_cell2=2131427483;
        public static int view_cell4=2131427484;

        /**
         * Closes the layout holder. Nothing here can be created as an instance.
         */
        private layout() {}
    }

    /**
     * Eleven consecutive values, 2131558400 to 2131558410, one per field in name order with no
     * gaps, so any entry equals 2131558400 plus its position counted from zero.
     */
    public static final class menu {
        public static int browser=2131558400;
        /**
         * The double underscore makes this name sort before fellow_attendance_records, because the
         * underscore (code 95) is lower than a (code 97), which gives it 2131558401.
         * fellow_select_role further down differs only by having single underscores and holds
         * 2131558407. The string holder orders title_activity_fellow__select__role by the same
         * rule.
         */
        public static int fellow__select__role=2131558401;
        public static int fellow_attendance_records=2131558402;
        public static int fellow_confirm_attendance=2131558403;
        public static int fellow_content=2131558404;
        public static int fellow_login=2131558405;
        public static int fellow_point_list=2131558406;
        public static int fellow_select_role=2131558407;
        public static int first_launch=2131558408;
        public static int select_mode=2131558409;
        public static int setting_popup_menu=2131558410;

        /**
         * Closes the menu holder.
         */
        private menu() {}
    }

    /**
     * Three consecutive values, 2131623936 to 2131623938. ic_launcher_round follows
     * ic_launcher_foreground because f sorts before r.
     */
    public static final class mipmap {
        public static int ic_launcher=2131623936;
        public static int ic_launcher_foreground=2131623937;
        public static int ic_launcher_round=2131623938;

        /**
         * Closes the mipmap holder.
         */
        private mipmap() {}
    }

    /**
     * Holds a single field, so its range is just 2131755008, which lies between the mipmap and
     * string ranges.
     */
    public static final class raw {
        public static int beep=2131755008;

        /**
         * Closes the raw holder.
         */
        private raw() {}
    }

    /**
     * Spans 2131820544 to 2131821005. Names that begin with an underscore come first, then the
     * lowercase names starting with action_settings at 2131820667. After _M9001 at 2131820639
     * there is a gap of 27 unused values.
     */
    public static final class string {
        /**
         * A Java identifier cannot start with a digit, so a bare 0101 would not compile, and the
         * leading underscore makes these numeric names legal. Digits sort before capital letters,
         * so the _0101 to _4003 group (2131820544 to 2131820561) comes before the _M group.
         */
        public static int _0101=2131820544;
        public static int _0102=2131820545;
        public static int _0103=2131820546;
        public static int _0104=2131820547;
        public static int _0105=2131820548;
        public static int _1001=2131820549;
        public static int _2001=2131820550;
        public static int _2002=2131820551;
        public static int _2003=2131820552;
        public static int _2004=2131820553;
        public static int _2005=2131820554;
        public static int _2006=2131820555;
        public static int _2007=2131820556;
        public static int _2008=2131820557;
        public static int _3001=2131820558;
        public static int _4001=2131820559;
        public static int _4002=2131820560;
        public static int _4003=2131820561;
        /**
         * The _M names run without gaps from 2131820562 to 2131820639, so any of them can be
         * checked by offset. For example, _M1001 is the fourth, so its value is 2131820562 + 3 =
         * 2131820565.
         */
        public static int _M0001=2131820562;
        public static int _M0002=2131820563;
        public static int _M0003=2131820564;
        public static int _M1001=2131820565;
        public static int _M1002=2131820566;
        public static int _M1003=2131820567;
        public static int _M1004=2131820568;
        public static int _M1005=2131820569;
        public static int _M1006=2131820570;
        public static int _M1007=2131820571;
        public static int _M3001=2131820572;
        public static int _M3002=2131820573;
        public static int _M4004=2131820574;
        public static int _M4005=2131820575;
        public static int _M4006=2131820576;
        public static int _M4110=2131820577;
        public static int _M4120=2131820578;
        public static int _M4130=2131820579;
        public static int _M4140=2131820580;
        public static int _M5001=2131820581;
        public static int _M5002=2131820582;
        public static int _M5003=2131820583;
        public static int _M5004=2131820584;
        public static int _M6001=2131820585;
        /**
         * A name that extends a shorter one sorts right after it. So _M6001 (2131820585) is
         * followed by _M6001a (2131820586) and _M6001b (2131820587), and only then by _M6002
         * (2131820588).
         */
        public static int _M6001a=2131820586;
        public static int _M6001b=2131820587;
        public static int _M6002=2131820588;
        public static int _M6002a=2131820589;
        public static int _M6002b=2131820590;
        public static int _M6003=2131820591;
        public static int _M6004=2131820592;
        public static int _M6005=2131820593;
        public static int _M6006=2131820594;
        public static int _M6007=2131820595;
        public static int _M6008=2131820596;
        public static int _M6009=2131820597;
        public static int _M6010=2131820598;
        public static int _M6011=2131820599;
        public static int _M6012=2131820600;
        public static int _M6013=2131820601;
        public static int _M6014=2131820602;
        public static int _M6015=2131820603;
        public static int _M6016=2131820604;
        public static int _M6017=2131820605;
        public static int _M6018=2131820606;
        public static int _M6019=2131820607;
        public static int _M6020=2131820608;
        public static int _M6021=2131820609;
        public static int _M6022=2131820610;
        public static int _M6023=2131820611;
        public static int _M6024=2131820612;
        public static int _M6025=2131820613;
        public static int _M6026=2131820614;
        public static int _M6027=2131820615;
        public static int _M6028=2131820616;
        public static int _M6029=2131820617;
        public static int _M6030=2131820618;
        public static int _M6031=2131820619;
        public static int _M6032=2131820620;
        public static int _M7001=2131820621;
        public static int _M7002=2131820622;
        public static int _M7003=2131820623;
        public static int _M7004=2131820624;
        public static int _M7005=2131820625;
        public static int _M7006=2131820626;
        public static int _M7007=2131820627;
        public static int _M7008=2131820628;
        public static int _M7009=2131820629;
        public static int _M7010=2131820630;
        public static int _M7011=2131820631;
        public static int _M7012=2131820632;
        public static int _M7013=2131820633;
        public static int _M7014=2131820634;
        public static int _M7015=2131820635;
        public static int _M7016=2131820636;
        public static int _M7017=2131820637;
        public static int _M8001=2131820638;
        public static int _M9001=2131820639;
        /**
         * The id holder also has action_settings, at 2131230807. This string field at 2131820667
         * shares only the name with it.
         */
        public static int action_settings=2131820667;
        public static int app_name=2131820669;
        public static int app_name_scanner=2131820670;
        public static int app_picker_name=2131820671;
        public static int app_title=2131820672;
        public static int bookmark_picker_name=2131820674;
        public static int button_add_calendar=2131820680;
        public static int button_add_contact=2131820681;
        public static int button_book_search=2131820682;
        public static int button_cancel=2131820683;
        public static int button_custom_product_search=2131820684;
        public static int button_dial=2131820685;
        public static int button_email=2131820686;
        public static int button_get_directions=2131820687;
        public static int button_mms=2131820688;
        public static int button_ok=2131820689;
        public static int button_open_browser=2131820690;
        public static int button_product_search=2131820691;
        public static int button_search_book_contents=2131820692;
        public static int button_share_app=2131820693;
        public static int button_share_bookmark=2131820694;
        public static int button_share_by_email=2131820695;
        public static int button_share_by_sms=2131820696;
        public static int button_share_clipboard=2131820697;
        public static int button_share_contact=2131820698;
        public static int button_show_map=2131820699;
        public static int button_sms=2131820700;
        public static int button_web_search=2131820701;
        public static int button_wifi=2131820702;
        public static int contents_contact=2131820732;
        public static int contents_email=2131820733;
        public static int contents_location=2131820734;
        public static int contents_phone=2131820735;
        public static int contents_sms=2131820736;
        public static int contents_text=2131820737;
        public static int default_web_client_id=2131820739;
        public static int event_not_found_by_digit=2131820742;
        public static int fellow_content_alert_title=2131820750;
        public static int fellow_content_alert_title_title_1=2131820751;
        public static int fellow_content_alert_title_title_2=2131820752;
        public static int gcm_defaultSenderId=2131820753;
        public static int google_api_key=2131820754;
        public static int google_app_id=2131820755;
        public static int google_crash_reporting_api_key=2131820756;
        public static int google_storage_bucket=2131820757;
        public static int hello_world=2131820758;
        public static int history_clear_one_history_text=2131820760;
        public static int history_clear_text=2131820761;
        public static int history_email_title=2131820762;
        public static int history_empty=2131820763;
        public static int history_empty_detail=2131820764;
        public static int history_send=2131820765;
        public static int history_title=2131820766;
        public static int lb_permission_allow=2131820769;
        public static int lb_permission_reject=2131820770;
        public static int menu_encode_mecard=2131820810;
        public static int menu_encode_vcard=2131820811;
        public static int menu_help=2131820812;
        public static int menu_history=2131820813;
        public static int menu_settings=2131820814;
        public static int menu_share=2131820815;
        public static int msg_bulk_mode_scanned=2131820816;
        public static int msg_camera_framework_bug=2131820817;
        public static int msg_camera_permission_request=2131820818;
        public static int msg_default_format=2131820819;
        public static int msg_default_meta=2131820820;
        public static int msg_default_mms_subject=2131820821;
        public static int msg_default_time=2131820822;
        public static int msg_default_type=2131820823;
        public static int msg_encode_contents_failed=2131820824;
        public static int msg_error=2131820825;
        public static int msg_google_books=2131820826;
        public static int msg_google_product=2131820827;
        public static int msg_intent_failed=2131820828;
        public static int msg_invalid_value=2131820829;
        public static int msg_redirect=2131820830;
        public static int msg_sbc_book_not_searchable=2131820831;
        public static int msg_sbc_failed=2131820832;
        public static int msg_sbc_no_page_returned=2131820833;
        public static int msg_sbc_page=2131820834;
        public static int msg_sbc_results=2131820835;
        public static int msg_sbc_searching_book=2131820836;
        public static int msg_sbc_snippet_unavailable=2131820837;
        public static int msg_share_explanation=2131820838;
        public static int msg_share_text=2131820839;
        public static int msg_sure=2131820840;
        public static int msg_unmount_usb=2131820841;
        public static int preferences_actions_title=2131820915;
        public static int preferences_auto_focus_title=2131820916;
        public static int preferences_auto_open_web_title=2131820917;
        public static int preferences_bulk_mode_summary=2131820918;
        public static int preferences_bulk_mode_title=2131820919;
        public static int preferences_copy_to_clipboard_title=2131820920;
        public static int preferences_custom_product_search_summary=2131820921;
        public static int preferences_custom_product_search_title=2131820922;
        public static int preferences_decode_1D_industrial_title=2131820923;
        public static int preferences_decode_1D_product_title=2131820924;
        public static int preferences_decode_Aztec_title=2131820925;
        public static int preferences_decode_Data_Matrix_title=2131820926;
        public static int preferences_decode_PDF417_title=2131820927;
        public static int preferences_decode_QR_title=2131820928;
        public static int preferences_device_bug_workarounds_title=2131820929;
        public static int preferences_disable_barcode_scene_mode_title=2131820930;
        public static int preferences_disable_continuous_focus_summary=2131820931;
        public static int preferences_disable_continuous_focus_title=2131820932;
        public static int preferences_disable_exposure_title=2131820933;
        public static int preferences_disable_metering_title=2131820934;
        public static int preferences_front_light_auto=2131820935;
        public static int preferences_front_light_off=2131820936;
        public static int preferences_front_light_on=2131820937;
        public static int preferences_front_light_summary=2131820938;
        public static int preferences_front_light_title=2131820939;
        public static int preferences_general_title=2131820940;
        public static int preferences_history_summary=2131820941;
        public static int preferences_history_title=2131820942;
        public static int preferences_invert_scan_summary=2131820943;
        public static int preferences_invert_scan_title=2131820944;
        public static int preferences_name=2131820945;
        public static int preferences_orientation_title=2131820946;
        public static int preferences_play_beep_title=2131820947;
        public static int preferences_remember_duplicates_summary=2131820948;
        public static int preferences_remember_duplicates_title=2131820949;
        public static int preferences_result_title=2131820950;
        public static int preferences_scanning_title=2131820951;
        public static int preferences_search_country=2131820952;
        public static int preferences_supplemental_summary=2131820953;
        public static int preferences_supplemental_title=2131820954;
        public static int preferences_vibrate_title=2131820955;
        public static int project_id=2131820956;
        public static int result_address_book=2131820957;
        public static int result_calendar=2131820958;
        public static int result_email_address=2131820959;
        public static int result_geo=2131820960;
        public static int result_isbn=2131820961;
        public static int result_product=2131820962;
        public static int result_sms=2131820963;
        public static int result_tel=2131820964;
        public static int result_text=2131820965;
        public static int result_uri=2131820966;
        public static int result_wifi=2131820967;
        public static int sbc_name=2131820968;
        /**
         * The title_activity_ names run contiguously from 2131820976 to 2131821001, 26 values in
         * name order. A field added among them in name order would shift the values of those after
         * it only if the numbers were reassigned.
         */
        public static int title_activity_base=2131820976;
        public static int title_activity_browser=2131820977;
        public static int title_activity_fellow__select__role=2131820978;
        public static int title_activity_fellow_attendance_detail=2131820979;
        public static int title_activity_fellow_attendance_records=2131820980;
        public static int title_activity_fellow_change_pwd=2131820981;
        public static int title_activity_fellow_confirm=2131820982;
        public static int title_activity_fellow_content=2131820983;
        public static int title_activity_fellow_first_time_login_set_password=2131820984;
        public static int title_activity_fellow_forgot_password_find_hkamid=2131820985;
        public static int title_activity_fellow_forgot_password_send_email=2131820986;
        public static int title_activity_fellow_forgot_password_validate_email=2131820987;
        public static int title_activity_fellow_forgot_password_validation=2131820988;
        public static int title_activity_fellow_login=2131820989;
        public static int title_activity_fellow_point_list=2131820990;
        public static int title_activity_fellow_scan=2131820991;
        public static int title_activity_fellow_select_role=2131820992;
        public static int title_activity_fellow_take_attendance=2131820993;
        public static int title_activity_first_launch=2131820994;
        public static int title_activity_organizer_attendance_records=2131820995;
        public static int title_activity_organizer_confirm=2131820996;
        public static int title_activity_organizer_content=2131820997;
        public static int title_activity_organizer_event_list=2131820998;
        public static int title_activity_organizer_take_attendance=2131820999;
        public static int title_activity_select_mode=2131821000;
        public static int title_activity_tab_test=2131821001;
        /**
         * version_number (2131821002) precedes version_number_name and version_number_str because
         * a name that is a prefix of another sorts first. The holder's last field,
         * wifi_changing_network, follows at 2131821005.
         */
        public static int version_number=2131821002;
        public static int version_number_name=2131821003;
        public static int version_number_str=2131821004;
        public static int wifi_changing_network=2131821005;

        /**
         * The nested class is named string in lowercase, which Java treats as different from
         * java.lang.String. Code inside AppResources that writes String still gets the library
         * type, and string refers to this holder.
         */
        private string() {}
    }

    /**
     * Seven fields spread widely, from 2131886091 to 2131887316. AppBaseTheme, AppTheme and
     * AppTheme_NoActionBar are consecutive. PopupMenu then jumps to 2131886416, and
     * actionbar_style, the only lowercase name, sits last at 2131887316.
     */
    public static final class style {
        public static int AppBaseTheme=2131886091;
        public static int AppTheme=2131886092;
        public static int AppTheme_NoActionBar=2131886093;
        public static int PopupMenu=2131886416;
        public static int PopupMenuTextApperanceLarge=2131886417;
        public static int PopupMenuTextApperanceSmall=2131886418;
        public static int actionbar_style=2131887316;

        /**
         * The last holder, and its range tops the whole file, so every value in AppResources is at
         * most 2131887316. That still fits an int, whose maximum is 2147483647, so none of the
         * literals overflows.
         */
        private style() {}
    }
}
