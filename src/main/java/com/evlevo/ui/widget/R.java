package com.evlevo.ui.widget;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int hwRatio = 2130968887;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131820599;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] SquareImageView = {
            2130968887
        };
        public static final int SquareImageView_hwRatio = 0;
    }
}
