package com.zenrivan.testquest;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static final int alphabet=0x7f030000;
        public static final int app_name=0x7f030001;
        public static final int eg_menu=0x7f030002;
        public static final int eg_next=0x7f030003;
        public static final int eg_replay=0x7f030004;
        public static final int mm_exit=0x7f030005;
        public static final int mm_play=0x7f030006;
        public static final int mm_sound=0x7f030007;
        public static final int q0_str0=0x7f030008;
        public static final int q0_str1=0x7f030009;
        public static final int q0_str2=0x7f03000a;
        public static final int q1_str0=0x7f03000b;
        public static final int q1_str1=0x7f03000c;
        public static final int q2_str0=0x7f03000d;
        public static final int q2_str1=0x7f03000e;
        public static final int q3_str0=0x7f03000f;
        public static final int q3_str1=0x7f030010;
        public static final int q3_str2=0x7f030011;
        public static final int q3_str3=0x7f030012;
        public static final int q3_str4=0x7f030013;
        public static final int q3_str5=0x7f030014;
        public static final int quest=0x7f030015;
        public static final int quest_ok=0x7f030016;
        public static final int sel_quest=0x7f030017;
        public static final int ui_exit_to_menu=0x7f030018;
        public static final int ui_no=0x7f030019;
        public static final int ui_restart=0x7f03001a;
        public static final int ui_yes=0x7f03001b;
    }
}
