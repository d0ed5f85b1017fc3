package com.drabevo.vsuite.android.mpos;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int bt_qpos_item = 2131427363;

        private layout() {
        }
    }

    public static final class id {
        public static int cancelButton = 2131230804;
        public static int item_iv_icon = 2131230885;
        public static int item_tv_lable = 2131230886;

        private id() {
        }
    }

    public static final class drawable {
        public static int ic_launcher = 2131165313;

        private drawable() {
        }
    }
}
