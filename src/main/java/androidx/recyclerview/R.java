package androidx.recyclerview;

/**
 * 资源映射类，将资源 ID 映射为 Java 常量 (R 类)。
 */
public final class R {
    
    /**
     * 构造函数私有化，防止外部实例化。
     */
    private R() {
    }

    /**
     * 属性（attr）的资源定义。
     */
    public static final class attr {

        /** 开启 FastScroll 的属性。 */
        public static int fastScrollEnabled = 2130969092;
        /** FastScroll 水平滑块的属性。 */
        public static int fastScrollHorizontalThumbDrawable = 2130969093;
        /** FastScroll 水平轨道的属性。 */
        public static int fastScrollHorizontalTrackDrawable = 2130969094;
        /** FastScroll 垂直滑块的属性。 */
        public static int fastScrollVerticalThumbDrawable = 2130969095;
        /** FastScroll 垂直轨道的属性。 */
        public static int fastScrollVerticalTrackDrawable = 2130969096;
        /** 指定 LayoutManager 的属性。 */
        public static int layoutManager = 2130969279;
        /** RecyclerView 默认样式的属性。 */
        public static int recyclerViewStyle = 2130969596;
        /** 是否翻转排列的属性。 */
        public static int reverseLayout = 2130969602;
        /** 列数的属性。 */
        public static int spanCount = 2130969671;
        /** 是否从末尾开始堆叠的属性。 */
        public static int stackFromEnd = 2130969682;

        private attr() {
        }
    }

    /**
     * 尺寸（Dimension）的资源定义。
     */
    public static final class dimen {
        
        /** FastScroll 的默认厚度。 */
        public static int fastscroll_default_thickness = 2131165330;
        /** FastScroll 的边距。 */
        public static int fastscroll_margin = 2131165331;
        /** FastScroll 的最小显示范围。 */
        public static int fastscroll_minimum_range = 2131165332;
        /** Item 触摸助手（拖拽）的最大单帧滚动距离。 */
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165340;
        /** Item 触摸助手（滑动）的最大逃逸速度。 */
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165341;
        /** Item 触摸助手（滑动）的逃逸速度。 */
        public static int item_touch_helper_swipe_escape_velocity = 2131165342;

        private dimen() {
        }
    }

    /**
     * ID 资源的定义。
     */
    public static final class id {
        
        /** ItemTouchHelper 保存视图原有高度（elevation）所用的 ID。 */
        public static int item_touch_helper_previous_elevation = 2131296663;

        private id() {
        }
    }

    /**
     * 样式属性（Styleable）的定义。
     * 这里定义了在声明数组 (declare-styleable) 中定义的属性索引和常量。
     */
    public static final class styleable {
        
        /**
         * RecyclerView 所对应的属性常量数组定义。
         */
        public static int[] RecyclerView = {
                16842948,
                16842987,
                16842993,
                2130969092,
                2130969093,
                2130969094,
                2130969095,
                2130969096,
                2130969279,
                2130969602,
                2130969671,
                2130969682
        };
        /** android:orientation 属性的所在索引 */
        public static int RecyclerView_android_orientation = 0;
        /** android:clipToPadding 属性的所在索引 */
        public static int RecyclerView_android_clipToPadding = 1;
        /** android:descendantFocusability 属性的所在索引 */
        public static int RecyclerView_android_descendantFocusability = 2;
        /** 开启 fastScroll 的属性索引 */
        public static int RecyclerView_fastScrollEnabled = 3;
        /** FastScroll 水平滑块的属性索引 */
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        /** FastScroll 水平轨道的属性索引 */
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        /** FastScroll 垂直滑块的属性索引 */
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        /** FastScroll 垂直轨道的属性索引 */
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /** 指定 LayoutManager 的属性索引 */
        public static int RecyclerView_layoutManager = 8;
        /** 要不要翻转排列的属性索引 */
        public static int RecyclerView_reverseLayout = 9;
        /** 设定列数的属性索引 */
        public static int RecyclerView_spanCount = 10;
        /** 是否从末尾开始堆叠的属性索引 */
        public static int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
