/*
 * Holds named int constants, one field per name; nothing in this code checks that a value matches
 * what its name refers to. The fields follow no numeric or alphabetical order, so search by name
 * before adding one. A duplicate name would not compile, but a duplicate value would go unnoticed.
 */
package app.res;

public final class ViewIds {
	 
	/**
	 * Fields set at declaration like this are compile-time constants. javac copies their values
	 * into every class that reads them, so after a value changes those classes must be recompiled.
	 * These fields can also serve as switch case labels.
	 */
	public static final int search_button = 2131297649;
    public static final int info = 2131297106;
    public static final int shortcut = 2131297683;
    public static final int decor_content_parent = 2131296687;
    public static final int submenuarrow = 2131297800;
    public static final int checkbox = 2131296628;
    public static final int title_template = 2131297907;
    public static final int search_bar = 2131297648;
    public static final int icon = 2131297046;
    public static final int up = 2131298052;
    public static final int submit_area = 2131297801;
    public static final int action_context_bar = 2131296335;
    public static final int action_divider = 2131296336;
    public static final int search_close_btn = 2131297650;
    public static final int content = 2131296663;
    public static final int default_activity_button = 2131296688;
    public static final int expand_activities_button = 2131296766;
    public static final int list_item = 2131297281;
    public static final int action_text = 2131296343;
    public static final int action_bar_spinner = 2131296331;
    public static final int search_edit_frame = 2131297651;
    public static final int alertTitle = 2131296391;
    public static final int image = 2131297053;
    public static final int select_dialog_listview = 2131297662;
    public static final int top = 2131297920;
    public static final int home = 2131296927;
    public static final int scrollIndicatorUp = 2131297643;
    public static final int radio = 2131297578;
    public static final int action_container = 2131296334;
    public static final int contentPanel = 2131296664;
    public static final int end = 2131296743;
    public static final int edit_query = 2131296737;
    public static final int blocking = 2131296467;
    public static final int screen = 2131297640;
    public static final int actions = 2131296344;
    public static final int async = 2131296405;
    public static final int scrollIndicatorDown = 2131297642;
    public static final int spacer = 2131297701;
    public static final int action_menu_divider = 2131296338;
    public static final int buttonPanel = 2131296548;
    public static final int split_action_bar = 2131297716;
    public static final int action_bar_title = 2131296333;
    public static final int icon_group = 2131297047;
    public static final int none = 2131297463;
    public static final int action_image = 2131296337;
    public static final int src_in = 2131297721;
    public static final int action_menu_presenter = 2131296339;
    public static final int action_bar_subtitle = 2131296332;
    public static final int src_over = 2131297722;
    public static final int glide_custom_view_target_tag = 2131296886;
    public static final int action_bar = 2131296327;
    public static final int action_bar_root = 2131296330;
    public static final int tabMode = 2131297811;
    public static final int group_divider = 2131296890;
    public static final int forever = 2131296876;
    public static final int italic = 2131297111;
    public static final int notification_main_column_container = 2131297467;
    public static final int multiply = 2131297449;
    public static final int title = 2131297900;
    public static final int uniform = 2131298050;
    public static final int src_atop = 2131297720;
    public static final int expanded_menu = 2131296768;
    public static final int tag_transition_group = 2131297835;
    /**
     * Blank final with no value here; the static block below must assign it exactly once, or the
     * class does not compile.
     */
    public static final int toast_msg;
    public static final int action_bar_activity_content = 2131296328;
    public static final int parentPanel = 2131297530;
    /**
     * Also a blank final, so unlike the fields above it cannot be used as a switch case label.
     */
    public static final int toast_root;

    public static final int customPanel = 2131296674;
    public static final int topPanel = 2131297921;
    public static final int message = 2131297402;
    public static final int normal = 2131297464;

    public static final int chronometer = 2131296638;
    public static final int tag_unhandled_key_event_manager = 2131297836;

    public static final int notification_main_column = 2131297466;
    public static final int progress_horizontal = 2131297571;
    public static final int text2 = 2131297878;
    public static final int textSpacerNoButtons = 2131297880;
    public static final int bottom = 2131296478;
    public static final int search_mag_icon = 2131297656;
    public static final int search_plate = 2131297657;
    public static final int wrap_content = 2131298127;
    public static final int titleDividerNoCustom = 2131297901;
    public static final int custom = 2131296673;
    public static final int search_src_text = 2131297658;
    public static final int activity_chooser_view_content = 2131296346;
    public static final int listMode = 2131297280;
    public static final int text = 2131297877;
    public static final int notification_background = 2131297465;
    public static final int action_mode_close_button = 2131296342;
    public static final int add = 2131296347;
    public static final int search_badge = 2131297647;
    public static final int right_icon = 2131297612;
    public static final int progress_circular = 2131297570;
    public static final int textSpacerNoTitle = 2131297881;
    public static final int line1 = 2131297272;
    public static final int left = 2131297258;
    public static final int right = 2131297606;
    public static final int search_voice_btn = 2131297659;
    public static final int action_bar_container = 2131296329;
    public static final int start = 2131297724;
    public static final int right_side = 2131297616;
    public static final int tag_unhandled_key_listeners = 2131297837;
    public static final int search_go_btn = 2131297653;
    public static final int line3 = 2131297275;
    public static final int action_mode_bar = 2131296340;
    public static final int scrollView = 2131297644;
    public static final int time = 2131297896;
    public static final int action_mode_bar_stub = 2131296341;

    static {
        // Assigned at class initialization, so readers fetch this value from ViewIds at run time
        // instead of holding an inlined copy.
        toast_msg = 2131297909;
        // Must stay in the same static block as toast_msg, since a static final field has to be
        // definitely assigned before class initialization ends.
        toast_root = 2131297910;
    }
}
