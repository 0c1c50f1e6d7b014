package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static int fastScrollEnabled = 0x7f030088;
    public static int fastScrollHorizontalThumbDrawable = 0x7f030089;
    public static int fastScrollHorizontalTrackDrawable = 0x7f03008a;
    public static int fastScrollVerticalThumbDrawable = 0x7f03008b;
    public static int fastScrollVerticalTrackDrawable = 0x7f03008c;
    public static int layoutManager = 0x7f0300af;
    public static int recyclerViewStyle = 0x7f0300e6;
    public static int reverseLayout = 0x7f0300e7;
    public static int spanCount = 0x7f0300f5;
    public static int stackFromEnd = 0x7f0300fb;

    private attr() {}

  }

  public static final class dimen {
    public static int fastscroll_default_thickness = 0x7f06005c;
    public static int fastscroll_margin = 0x7f06005d;
    public static int fastscroll_minimum_range = 0x7f06005e;
    public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f06006d;
    public static int item_touch_helper_swipe_escape_max_velocity = 0x7f06006e;
    public static int item_touch_helper_swipe_escape_velocity = 0x7f06006f;

    private dimen() {}

  }

  public static final class id {
    public static int item_touch_helper_previous_elevation = 0x7f08010e;

    private id() {}

  }

  public static final class styleable {
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_android_orientation = 0;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
    public static int[] RecyclerView = {
      0x010100c4, 0x010100eb, 0x010100f1, 0x7f030088, 0x7f030089,
      0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f0300af, 0x7f0300e7, 
      0x7f0300f5, 0x7f0300fb
    };

    private styleable() {}

  }
}
