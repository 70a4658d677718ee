package com.jalbevia.reversecamlite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int camera=0x7f020001;
        public static final int down=0x7f020002;
        public static final int gallery=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int line_iphone_speed=0x7f020005;
        public static final int mainscreenbg=0x7f020006;
        public static final int mark_iphone=0x7f020007;
        public static final int middle=0x7f020008;
        public static final int more22=0x7f020009;
        public static final int ok_iphone_speed=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int playbg=0x7f02000c;
        public static final int processing=0x7f02000d;
        public static final int share=0x7f02000e;
        public static final int shop=0x7f02000f;
        public static final int speed_middle=0x7f020010;
        public static final int speed_ng_iphone=0x7f020011;
        public static final int tellafriend=0x7f020012;
        public static final int unmark_iphone=0x7f020013;
        public static final int up=0x7f020014;
    }
    public static final class id {
        public static final int back=0x7f05000c;
        public static final int back_speed=0x7f05001e;
        public static final int camera=0x7f050001;
        public static final int frame_adv=0x7f050006;
        public static final int gallery=0x7f050000;
        public static final int imageView1=0x7f05001a;
        public static final int imageView2=0x7f05001b;
        public static final int layoutProcess=0x7f050008;
        public static final int layoutShow=0x7f050010;
        public static final int layoutSpeed=0x7f05001c;
        public static final int linear=0x7f05000f;
        public static final int mainLayout=0x7f050005;
        public static final int more=0x7f050004;
        public static final int more_show=0x7f050011;
        public static final int normal=0x7f050016;
        public static final int ok_speed=0x7f05001f;
        public static final int play=0x7f05000e;
        public static final int process=0x7f050007;
        public static final int relativeLayout=0x7f05000b;
        public static final int relativlayout1=0x7f050012;
        public static final int share=0x7f05000d;
        public static final int shop=0x7f050003;
        public static final int speed=0x7f050013;
        public static final int speeds=0x7f05001d;
        public static final int tellafriend=0x7f050002;
        public static final int textView1=0x7f050009;
        public static final int videoView1=0x7f05000a;
        public static final int x1=0x7f050015;
        public static final int x2=0x7f050014;
        public static final int x2x=0x7f050017;
        public static final int x3x=0x7f050018;
        public static final int x4x=0x7f050019;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int main=0x7f030001;
        public static final int process_screen=0x7f030002;
        public static final int showvideo=0x7f030003;
        public static final int speed=0x7f030004;
    }
    public static final class string {
        public static final int AdMobId=0x7f040004;
        public static final int ImageLocation=0x7f040002;
        public static final int VideoLocation=0x7f040003;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
