package tcc.android.frp;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int Black=0x7f050001;
        public static final int DeepSkyBlue=0x7f050002;
        public static final int Golden=0x7f050003;
        public static final int Khaki=0x7f050004;
        public static final int Peru=0x7f050007;
        public static final int SaddleBrown=0x7f050008;
        public static final int SeaGreen=0x7f050006;
        public static final int Sienna=0x7f050009;
        public static final int SteelBlue=0x7f050005;
        public static final int Transparent=0x7f05000a;
        public static final int White=0x7f050000;
    }
    public static final class drawable {
        public static final int bg_main=0x7f020000;
        public static final int bg_player=0x7f020001;
        public static final int clock_24x24=0x7f020002;
        public static final int favorite_x=0x7f020003;
        public static final int frplogo=0x7f020004;
        public static final int heart=0x7f020005;
        public static final int heart_i=0x7f020006;
        public static final int label=0x7f020007;
        public static final int lifestyle=0x7f020008;
        public static final int lifestyle_i=0x7f020009;
        public static final int lifestyle_x=0x7f02000a;
        public static final int listheader2=0x7f02000b;
        public static final int listitemdrawables=0x7f02000c;
        public static final int mask120=0x7f02000d;
        public static final int music=0x7f02000e;
        public static final int music_i=0x7f02000f;
        public static final int music_x=0x7f020010;
        public static final int other=0x7f020011;
        public static final int other_i=0x7f020012;
        public static final int other_x=0x7f020013;
        public static final int play=0x7f020014;
        public static final int splash=0x7f020015;
        public static final int star=0x7f020016;
        public static final int star_i=0x7f020017;
        public static final int stop=0x7f020018;
        public static final int tcc_banner=0x7f020019;
        public static final int variety=0x7f02001a;
        public static final int variety_i=0x7f02001b;
        public static final int variety_x=0x7f02001c;
    }
    public static final class id {
        public static final int Station=0x7f090022;
        public static final int backgrounds=0x7f09002e;
        public static final int btlist=0x7f090004;
        public static final int butHeart=0x7f09001e;
        public static final int butStar=0x7f09001f;
        public static final int buttonFavorite=0x7f09000b;
        public static final int buttonLifeStyle=0x7f090011;
        public static final int buttonMusic=0x7f09000e;
        public static final int buttonOther=0x7f090017;
        public static final int buttonTcc=0x7f090026;
        public static final int buttonVariety=0x7f090014;
        public static final int checkBoxMute=0x7f09001c;
        public static final int ckbTimer=0x7f090027;
        public static final int ibPhotoMain=0x7f090001;
        public static final int ibPhotoPlay=0x7f090002;
        public static final int imageViewHeader=0x7f090006;
        public static final int imageViewLogo=0x7f090020;
        public static final int llBackgrounds=0x7f090000;
        public static final int linearLayout2=0x7f090009;
        public static final int linearLayoutAd=0x7f090003;
        public static final int linearLayoutMain=0x7f090019;
        public static final int linearLayoutPlayer=0x7f090023;
        public static final int linearLayoutTitle=0x7f090005;
        public static final int linearLayoutb0=0x7f09000a;
        public static final int linearLayoutb1=0x7f09000d;
        public static final int linearLayoutb2=0x7f090010;
        public static final int linearLayoutb3=0x7f090013;
        public static final int linearLayoutb4=0x7f090016;
        public static final int photoinfo=0x7f09001a;
        public static final int playControl=0x7f090024;
        public static final int playState=0x7f090021;
        public static final int rbSet015=0x7f090029;
        public static final int rbSet030=0x7f09002a;
        public static final int rbSet060=0x7f09002b;
        public static final int rbSet090=0x7f09002c;
        public static final int rbSet120=0x7f09002d;
        public static final int relativeLayout1=0x7f090008;
        public static final int relativeLayout2=0x7f09001b;
        public static final int rgTimer=0x7f090028;
        public static final int settings=0x7f09002f;
        public static final int textViewIB0=0x7f09000c;
        public static final int textViewIB1=0x7f09000f;
        public static final int textViewIB2=0x7f090012;
        public static final int textViewIB3=0x7f090015;
        public static final int textViewIB4=0x7f090018;
        public static final int tvMute=0x7f09001d;
        public static final int tvTime=0x7f090007;
        public static final int tvTimeBanner=0x7f090025;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f060000;
    }

    public static final class layout {
        public static final int backgrounds=0x7f030000;
        public static final int btlist=0x7f030001;
        public static final int list_item=0x7f030002;
        public static final int main=0x7f030003;
        public static final int player=0x7f030004;
        public static final int settings=0x7f030005;
        public static final int splash=0x7f030006;
    }

    public static final class menu {
        public static final int mainmenu=0x7f080000;
    }

    public static final class raw {
        public static final int radio_tw=0x7f040000;
        public static final int radio_us=0x7f040001;
    }

    public static final class string {
        public static final int about_favorites=0x7f070011;
        public static final int app_name=0x7f070000;
        public static final int backgrounds=0x7f070021;
        public static final int backtosave=0x7f07001f;
        public static final int baddevice=0x7f07000b;
        public static final int bgauthor=0x7f070025;
        public static final int bglabel=0x7f070027;
        public static final int bgtitle=0x7f070026;
        public static final int bluetooth=0x7f070022;
        public static final int btchoice=0x7f070030;
        public static final int buffering=0x7f070002;
        public static final int cancel=0x7f07000d;
        public static final int cannotopen=0x7f07002a;
        public static final int catmenu=0x7f070010;
        public static final int cblabel=0x7f070023;
        public static final int cbchange=0x7f070024;
        public static final int config_updated=0x7f070016;
        public static final int countdown=0x7f070020;
        public static final int exipapp=0x7f07000e;
        public static final int filemanager=0x7f07002b;
        public static final int loaderror=0x7f07002c;
        public static final int min015=0x7f070019;
        public static final int min030=0x7f07001a;
        public static final int min060=0x7f07001b;
        public static final int min090=0x7f07001c;
        public static final int min120=0x7f07001d;
        public static final int mute=0x7f07000a;
        public static final int no_network=0x7f070017;
        public static final int nocustom=0x7f07002e;
        public static final int nodatafile=0x7f07002f;
        public static final int nofilemanager=0x7f070029;
        public static final int noimage=0x7f07002d;
        public static final int ok=0x7f07000c;
        public static final int onlinephotos=0x7f070028;
        public static final int playerror=0x7f070004;
        public static final int playing=0x7f070001;
        public static final int set_favorite=0x7f070012;
        public static final int settimer=0x7f07001e;
        public static final int settings=0x7f070018;
        public static final int star=0x7f070014;
        public static final int stationerror=0x7f07000f;
        public static final int tag_favorite=0x7f070005;
        public static final int tag_lifestyle=0x7f070007;
        public static final int tag_music=0x7f070006;
        public static final int tag_other=0x7f070009;
        public static final int tag_variety=0x7f070008;
        public static final int unset_favorite=0x7f070013;
        public static final int unstar=0x7f070015;
        public static final int vitamiowarn=0x7f070003;
    }
}
