package com.ellevo.mathematics;

public final class R {
    private R() {}

    public static final class color {
        public static int blue = 0x7F010000;
        public static int cyan = 0x7F010001;
        public static int orange = 0x7F010002;
        public static int surface = 0x7F010003;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_art = 0x7F020000;
        public static int ic_launcher_background = 0x7F020001;
        public static int ic_launcher_foreground = 0x7F020002;
        public static int icon_backpack = 0x7F020003;
        public static int icon_cloud = 0x7F020004;
        public static int icon_gift = 0x7F020005;
        public static int icon_home = 0x7F020006;
        public static int icon_lock = 0x7F020007;
        public static int icon_map = 0x7F020008;
        public static int icon_offline = 0x7F020009;
        public static int icon_profile = 0x7F02000A;
        public static int icon_profile_girl = 0x7F02000B;
        public static int icon_report = 0x7F02000C;
        public static int icon_review = 0x7F02000D;
        public static int icon_settings = 0x7F02000E;
        public static int icon_trophy = 0x7F02000F;
        public static int lesson_desk = 0x7F020010;
        public static int mascot_celebrating = 0x7F020011;
        public static int mascot_studying = 0x7F020012;
        public static int mascot_teaching = 0x7F020013;
        public static int mascot_waving = 0x7F020014;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7F030000;
        public static int ic_launcher_round = 0x7F030001;

        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 0x7F040000;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7F050000;
        public static int data_extraction_rules = 0x7F050001;

        private xml() {}
    }
}
