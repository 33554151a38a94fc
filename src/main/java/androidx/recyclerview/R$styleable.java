package androidx.recyclerview;

public abstract class R$styleable {
    public static final int[] ColorStateListItem;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem = {16843173, 16844052};
    public static final int[] RecyclerView;
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;

    static {
        int[] colorStateListItem = {16843173, 16843551, 16844359, 2130903085, 2130903646};
        ColorStateListItem = colorStateListItem;
        FontFamily = new int[]{2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549};
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903541, 2130903550, 2130903551, 2130903552, 2130904236};
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        RecyclerView = new int[]{16842948, 16842987, 16842993, 2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903655, 2130903954, 2130904011, 2130904022};
    }
}
