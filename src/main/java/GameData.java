/*
 * Holds the game's shared static state: the names of the packaged .bin resource files with an
 * index constant for each, a fixed-point cosine table, the byte layout of the saved game record,
 * and the localized strings and sprite tables. Resources are requested with load_data, which only
 * sets a flag; stream_get then reads every flagged file not yet loaded and hands its bytes to the
 * image, track or sound loader, and close_data releases them and clears the flags. Saved state
 * lives in the Recordtab byte array. loadRecord fills it from the record store or with defaults,
 * the getrecord and setrecord accessors read and write it, and saveRecord writes it back. The
 * per-mode accessors find their block through the mode byte stored under Record_offset_modesel, so
 * that byte must be set before them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

//###########################################################################
//                          Game Resources file
//
//###########################################################################
public class GameData
{
    //-----------------------------------------------------------------------
    //                          Resources filenames
    //-----------------------------------------------------------------------

    // List of data file names (raw files from containing lots of datas)
    public final static String str_files[] =
    {
        // Raw files
        "race1", "race2", "race3", "race4",
        "Back01_1", "Back01_2",
        "Back02_1", "Back02_2",
        "Back03_1", "Back03_2",
        "Back04_1", "Back04_2",
        "Banner01",
        "Banner02",
        "Banner03",
        "Banner04",
        "Banner05",
        "Billboard01_1", "Billboard01_2",
        "Billboard02_1", "Billboard02_2", "Billboard02_3", "Billboard02_4",
        "Billboard03_1", "Billboard03_2",
        "Billboard04_1", "Billboard04_2",
        "Bird",
        "Chars",
        "Font01",
        "Go",
        "HBack",
        "Head00", "Head01", "Head02", "Head03", "Head04", "Head05", "Head06",
        "HMenu",
        "Huds",
        "Intro",
        "Items",
        "Lang_0", "Lang_1",
        "Logo",
        "MBack",
        "MCars",
        "MHuds",
        "MTracks",
        "RoadT01", "RoadT03", "RoadT05_1", "RoadT05_2", "RoadT07_1", "RoadT07_2",
        "Shadow",
        "Ship01",
        "Ship01_w",
        "Ship02",
        "Ship02_w",
        "Ship03",
        "Ship03_w",
        "SideT01", "SideT03_1", "SideT03_2", "SideT05_1", "SideT05_2", "SideT07_1", "SideT07_2",
        "Smoke",
        "SndT0" , "SndT1" , "SndT2" , "SndT3" , "SndT4",
        "Theme"
    };

    //-----------------------------------------------------------------------
    //                                  Resources
    //-----------------------------------------------------------------------

    // Tracks, each within a *.bin file
    public static final int RES_FIRSTWRM= 0;
    /**
     * Each category's count must match the number of str_files entries in its range, because
     * stream_get turns a file position into a category by these ranges.
     */
    public static final int RES_NBTYPEWRM=4;

    /**
     * Every first index is the previous first index plus the previous count. A category with a
     * count of 0 therefore starts where the next one does, and its range is empty.
     */
    public static final int RES_FIRSTTRA=RES_FIRSTWRM+RES_NBTYPEWRM;
    public static final int RES_NBTYPETRA=0;

    public static final int RES_FIRSTNIV=RES_FIRSTTRA+RES_NBTYPETRA;
    public static final int RES_NBTYPENIV=0;

    public static final int RES_FIRSTDAT=RES_FIRSTNIV+RES_NBTYPENIV;
    public static final int RES_NBTYPEDAT=0;

    // Images
    public static final int RES_FIRSTPNG=RES_FIRSTDAT+RES_NBTYPEDAT;
    /**
     * The 67 images occupy positions 4 through 70 of str_files, from Back01_1 to Smoke.
     */
    public static final int RES_NBTYPEPNG=67;

    // Texts
    public static final int RES_FIRSTTXX=RES_FIRSTPNG+RES_NBTYPEPNG;
    /**
     * With no text resources, RES_FIRSTTXX equals RES_FIRSTMID, 71, and the text range tested in
     * stream_get holds no file.
     */
    public static final int RES_NBTYPETXX=0;

    // Sounds
    public static final int RES_FIRSTMID=RES_FIRSTTXX+RES_NBTYPETXX;
    /**
     * Six sounds fill positions 71 through 76, the last entries of str_files, so the counts 4, 67
     * and 6 add up to the array's 77 names.
     */
    public static final int RES_NBTYPEMID=6;

    // Resources list
    public static final int RES_race1 = RES_FIRSTWRM + 0;
    /**
     * Each RES_ constant equals the position of its name in str_files, and stream_open and
     * stream_get use that position directly as an index. Inserting a name there means shifting
     * every later constant and the matching count.
     */
    public static final int RES_race2 = RES_FIRSTWRM + 1;
    public static final int RES_race3 = RES_FIRSTWRM + 2;
    public static final int RES_race4 = RES_FIRSTWRM + 3;

    /**
     * Image constants are offsets from RES_FIRSTPNG and index Imgs after RES_FIRSTPNG is
     * subtracted, so RES_Back01_1 is file 4 and Imgs[0].
     */
    public static final int RES_Back01_1 = RES_FIRSTPNG + 0;
    public static final int RES_Back01_2 = RES_FIRSTPNG + 1;

    public static final int RES_Back02_1 = RES_FIRSTPNG + 2;
    public static final int RES_Back02_2 = RES_FIRSTPNG + 3;

    public static final int RES_Back03_1 = RES_FIRSTPNG + 4;
    public static final int RES_Back03_2 = RES_FIRSTPNG + 5;

    public static final int RES_Back04_1 = RES_FIRSTPNG + 6;
    public static final int RES_Back04_2 = RES_FIRSTPNG + 7;

    public static final int RES_Banner01 = RES_FIRSTPNG + 8;
    public static final int RES_Banner02 = RES_FIRSTPNG + 9;
    public static final int RES_Banner03 = RES_FIRSTPNG + 10;
    public static final int RES_Banner04 = RES_FIRSTPNG + 11;
    public static final int RES_Banner05 = RES_FIRSTPNG + 12;

    public static final int RES_Billboard01_1 = RES_FIRSTPNG + 13;
    public static final int RES_Billboard01_2 = RES_FIRSTPNG + 14;
    public static final int RES_Billboard02_1 = RES_FIRSTPNG + 15;
    public static final int RES_Billboard02_2 = RES_FIRSTPNG + 16;
    public static final int RES_Billboard02_3 = RES_FIRSTPNG + 17;
    public static final int RES_Billboard02_4 = RES_FIRSTPNG + 18;
    public static final int RES_Billboard03_1 = RES_FIRSTPNG + 19;
    public static final int RES_Billboard03_2 = RES_FIRSTPNG + 20;
    public static final int RES_Billboard04_1 = RES_FIRSTPNG + 21;
    public static final int RES_Billboard04_2 = RES_FIRSTPNG + 22;

    public static final int RES_Bird = RES_FIRSTPNG + 23;
    public static final int RES_Chars = RES_FIRSTPNG + 24;
    public static final int RES_Font01 = RES_FIRSTPNG + 25;
    public static final int RES_Go = RES_FIRSTPNG + 26;
    public static final int RES_HBack = RES_FIRSTPNG + 27;

    public static final int RES_Head00 = RES_FIRSTPNG + 28;
    public static final int RES_Head01 = RES_FIRSTPNG + 29;
    public static final int RES_Head02 = RES_FIRSTPNG + 30;
    public static final int RES_Head03 = RES_FIRSTPNG + 31;
    public static final int RES_Head04 = RES_FIRSTPNG + 32;
    public static final int RES_Head05 = RES_FIRSTPNG + 33;
    public static final int RES_Head06 = RES_FIRSTPNG + 34;

    public static final int RES_HMenu = RES_FIRSTPNG + 35;
    public static final int RES_Huds = RES_FIRSTPNG + 36;
    public static final int RES_Intro = RES_FIRSTPNG + 37;
    public static final int RES_Items = RES_FIRSTPNG + 38;

    public static final int RES_Lang_0 = RES_FIRSTPNG + 39;
    public static final int RES_Lang_1 = RES_FIRSTPNG + 40;

    public static final int RES_Logo = RES_FIRSTPNG + 41;
    public static final int RES_MBack = RES_FIRSTPNG + 42;
    public static final int RES_MCars = RES_FIRSTPNG + 43;
    public static final int RES_MHuds = RES_FIRSTPNG + 44;
    public static final int RES_MTracks = RES_FIRSTPNG + 45;

    public static final int RES_RoadT01 = RES_FIRSTPNG + 46;
    public static final int RES_RoadT03 = RES_FIRSTPNG + 47;
    public static final int RES_RoadT05_1 = RES_FIRSTPNG + 48;
    public static final int RES_RoadT05_2 = RES_FIRSTPNG + 49;
    public static final int RES_RoadT07_1 = RES_FIRSTPNG + 50;
    public static final int RES_RoadT07_2 = RES_FIRSTPNG + 51;

    public static final int RES_Shadow = RES_FIRSTPNG + 52;
    public static final int RES_Ship01 = RES_FIRSTPNG + 53;
    public static final int RES_Ship01_w = RES_FIRSTPNG + 54;
    public static final int RES_Ship02 = RES_FIRSTPNG + 55;
    public static final int RES_Ship02_w = RES_FIRSTPNG + 56;
    public static final int RES_Ship03 = RES_FIRSTPNG + 57;
    public static final int RES_Ship03_w = RES_FIRSTPNG + 58;

    public static final int RES_SideT01 = RES_FIRSTPNG + 59;
    public static final int RES_SideT03_1 = RES_FIRSTPNG + 60;
    public static final int RES_SideT03_2 = RES_FIRSTPNG + 61;
    public static final int RES_SideT05_1 = RES_FIRSTPNG + 62;
    public static final int RES_SideT05_2 = RES_FIRSTPNG + 63;
    public static final int RES_SideT07_1 = RES_FIRSTPNG + 64;
    public static final int RES_SideT07_2 = RES_FIRSTPNG + 65;

    public static final int RES_Smoke = RES_FIRSTPNG + 66;

    /**
     * Sound constants index Mids and the slot passed to CarCanvas.load_sound after RES_FIRSTMID is
     * subtracted, so RES_SndT0 is file 71 and slot 0.
     */
    public static final int RES_SndT0 = RES_FIRSTMID;
    public static final int RES_SndT1 = RES_FIRSTMID + 1;
    public static final int RES_SndT2 = RES_FIRSTMID + 2;
    public static final int RES_SndT3 = RES_FIRSTMID + 3;
    public static final int RES_SndT4 = RES_FIRSTMID + 4;

    /**
     * RES_Theme is file 76, the last str_files entry, and sound slot 5.
     */
    public static final int RES_Theme = RES_FIRSTMID+5;

    //-----------------------------------------------------------------------
    //                  Random & trigonometry & table functions
    //-----------------------------------------------------------------------

    public static Random Rand = new Random(System.currentTimeMillis());

    /**
     * Keeps only the low 24 bits of the next random int, so the result lies in 0 to 16777215 and
     * is never negative, even when nextInt is. Rand is seeded from the clock when the class loads,
     * so the sequence differs between runs.
     */
    public static int getrandom()
    {
        return Rand.nextInt() & ((1<<24)-1);
    }

    // table functions
    public static final short Cosinus[] = {
    32767,   32762,   32747,   32722,   32687,   32642,   32587,   32522,   32448,   32363,
    32269,   32164,   32050,   31927,   31793,   31650,   31497,   31335,   31163,   30981,
    30790,   30590,   30381,   30162,   29934,   29696,   29450,   29195,   28931,   28658,
    28377,   28086,   27787,   27480,   27165,   26841,   26509,   26168,   25820,   25464,
    25100,   24729,   24350,   23964,   23570,   23169,   22761,   22347,   21925,   21497,
    21062,   20620,   20173,   19719,   19259,   18794,   18323,   17846,   17363,   16876,
    16383,   15885,   15383,   14875,   14364,   13847,   13327,   12803,   12274,   11742,
    11206,   10667,   10125,    9580,    9031,    8480,    7927,    7370,    6812,    6252,
     5689,    5125,    4560,    3993,    3425,    2855,    2285,    1714,    1143,     571,
        0,
      };

    /**
     * Angles are counted in table steps where PI is 180 and a full turn, PI2, is 360. Results are
     * scaled so that 32767 stands for 1, and the table covers only the first quarter turn. The
     * loops bring any angle into 0..359, and the reflection folds 181..359 back onto 179..1.
     * Example: cosinus(200) becomes 160, which is over 90, so it returns -Cosinus[20], that is
     * -30790.
     */
    public static short cosinus(int a)
    {
        while (a>=PI2) a-=PI2;
        while (a<0) a+=PI2;
        if (a>PI) a=PI2-a; // on se mapera toujours entre 0 et PI
        // Cosinus has 91 entries for 0..90, so PI/2 is the last direct index. For 91..180 the
        // mirror index PI-a falls back into 0..89, and its value is negated.
        return (a<=(PI/2))? Cosinus[a]:(short)-Cosinus[(PI-a)];
    }
    public static short sinus(int a)
    {
        // Uses sin(a) = cos(PI/2 - a). A negative difference is fine because cosinus wraps it into
        // range. Example: sinus(30) reads Cosinus[60], 16383, about half of 32767.
        return cosinus((PI>>1)-a);
    }
    /**
     * PI comes from the table length, (91-1)*2 = 180, so growing the table changes the angle unit
     * for every caller. Cosinus is declared first, so the table exists when PI is computed.
     */
    public static final int PI= ((Cosinus.length-1)*2);
    public static final int PI2= (PI*2);

    //-----------------------------------------------------------------------
    //                          Record manager
    //-----------------------------------------------------------------------

    public final static byte GAMEDATA_NB_RECORDS=1;
    /**
     * These counts size the per-game block of the save layout below. Changing any of them moves
     * every later offset and Record_offset_end, so a record saved with the old layout no longer
     * matches in length, and loadRecord replaces it with defaults.
     */
    public final static byte GAMEDATA_MAX_SCORES=3;
    public final static byte GAMEDATA_MODES_NUMBER=2;
    public final static byte GAMEDATA_TRACKS_NUMBER=8;
    public final static byte GAMEDATA_SHIPS_NUMBER=3;
    /**
     * Mode values are stored in a save byte and used as multipliers for the per-mode blocks, so
     * arcade uses block 0 and time attack block 1.
     */
    public final static byte GAMEDATA_MODE_ARCADE=0;
    public final static byte GAMEDATA_MODE_TIMEATT=1;
    public final static byte GAMEDATA_PLACE_FIRST=0;
    public final static byte GAMEDATA_PLACE_SECOND=1;
    public final static byte GAMEDATA_PLACE_THIRD=2;
    /**
     * PLACE_OTHER, 3, is the place every track gets from set_default_records, and it equals
     * GAMEDATA_MAX_SCORES, the rank setrecord_score returns when a score misses the table.
     */
    public final static byte GAMEDATA_PLACE_OTHER=3;

    /**
     * Name of the record store opened by loadRecord and saveRecord; both open it with create set
     * to true.
     */
    public final static String Record_name = "VoodooKart records";
    /**
     * The settings offsets, 0 through 5, lie below Record_offset_gamestart and are shared by all
     * game slots, since setrecord adds no slot shift below that offset.
     */
    public static short Record_offset_language = 0;
    public static short Record_offset_save = (short)(Record_offset_language+1);
    public static short Record_offset_vibra = (short)(Record_offset_save+1);
    public static short Record_offset_music = (short)(Record_offset_vibra+1);
    public static short Record_offset_sound = (short)(Record_offset_music+1);
    public static short Record_offset_soundtype = (short)(Record_offset_sound+1);
    
    //###################     Records associated with each game (0 is standard game)
    public static short Record_offset_gamestart = (short)(Record_offset_soundtype+1);
    /**
     * The per-game block starts at 6, with the selected mode as its first byte. The layout works
     * out as follows: track flags at 7..22 (8 per mode), ship flags at 23..28, places at 29..44,
     * track selection at 45..46, ship selection at 47..48, money at 49..56 as two 4-byte ints, and
     * scores at 57..248 (4 bytes for each of 3 places on 8 tracks in 2 modes). Gameend is 249.
     */
    public static short Record_offset_modesel = Record_offset_gamestart;
    public static short Record_offset_track = (short)(Record_offset_modesel+1);
    public static short Record_offset_ship = (short)(Record_offset_track+GAMEDATA_TRACKS_NUMBER*GAMEDATA_MODES_NUMBER);
    public static short Record_offset_place = (short)(Record_offset_ship+GAMEDATA_SHIPS_NUMBER*GAMEDATA_MODES_NUMBER);
    public static short Record_offset_tracksel = (short)(Record_offset_place+GAMEDATA_TRACKS_NUMBER*GAMEDATA_MODES_NUMBER);
    public static short Record_offset_shipsel = (short)(Record_offset_tracksel+GAMEDATA_MODES_NUMBER);
    public static short Record_offset_money = (short)(Record_offset_shipsel+GAMEDATA_MODES_NUMBER);
    public static short Record_offset_score = (short)(Record_offset_money+4*GAMEDATA_MODES_NUMBER);
    public static short Record_offset_gameend = (short)(Record_offset_score+4*GAMEDATA_TRACKS_NUMBER*GAMEDATA_MAX_SCORES*GAMEDATA_MODES_NUMBER);
    //###################

    public static short Record_offset_end = (short)(Record_offset_gamestart+GAMEDATA_NB_RECORDS*(Record_offset_gameend-Record_offset_gamestart));
    /**
     * Recordtab is Record_offset_end bytes long: 6 + 1 * (249 - 6) = 249 with the current
     * constants. It stays null until loadRecord allocates it, so a record accessor called earlier
     * throws a NullPointerException.
     */
    public static byte[] Recordtab;
    /**
     * Picks the game slot that the record accessors shift into. With GAMEDATA_NB_RECORDS at 1,
     * only slot 0 exists.
     */
    public static int Record_index=0;

    /**
     * Writes default values into Recordtab without saving them. keep_settings false also resets
     * the shared settings. record_index -1 resets every game slot, and any other value resets only
     * that slot. full_game true unlocks every track and ship; otherwise only track 0 and ship 0
     * get the flag 1. Scores for mode 0 are cleared to 0, and those for mode 1 take Track_scores.
     */
    public static void set_default_records(boolean full_game,boolean keep_settings,int record_index)
    {
        // Just set settings
        if (!keep_settings) {
            // choose_language returns the first Str_language entry whose code prefixes the device
            // locale, or 0 if none does.
            setrecord(choose_language(), Record_offset_language);
            setrecord(1, Record_offset_vibra);
            setrecord(2, Record_offset_music);
            setrecord(2, Record_offset_sound);
            setrecord(0, Record_offset_soundtype);
        }
        // Set all game
        for (Record_index=0;Record_index<GAMEDATA_NB_RECORDS;Record_index++) {
            // The static Record_index serves as the loop variable because setrecord reads it to
            // pick the slot. Skipping the other slots lets a caller reset one slot alone.
            if ((record_index!=-1)&&(record_index!=Record_index)) continue;
            setrecord(0, Record_offset_modesel);
            setrecord(0, Record_offset_tracksel+GAMEDATA_MODE_ARCADE);
            setrecord(0, Record_offset_tracksel+GAMEDATA_MODE_TIMEATT);
            setrecord(0, Record_offset_shipsel+GAMEDATA_MODE_ARCADE);
            setrecord(0, Record_offset_shipsel+GAMEDATA_MODE_TIMEATT);
            // Money is a 4-byte int, so the second mode's entry starts 4 bytes after the first.
            setrecord_int(0, Record_offset_money+4*GAMEDATA_MODE_ARCADE);
            setrecord_int(0, Record_offset_money+4*GAMEDATA_MODE_TIMEATT);
            for (int m=0;m<GAMEDATA_MODES_NUMBER;m++) {
                for (int t=0;t<GAMEDATA_TRACKS_NUMBER;t++) {
                    // Flag 1 marks a track as available. get_tracksunlocked counts the leading run
                    // of nonzero flags, so a new game without full_game yields 1.
                    setrecord(((t<1)||(full_game))?1:0,Record_offset_track+m*GAMEDATA_TRACKS_NUMBER+t);
                    // Every track starts at GAMEDATA_PLACE_OTHER, so after a reset get_placenumber
                    // returns 0 for first, second and third place.
                    setrecord(GAMEDATA_PLACE_OTHER,Record_offset_place+m*GAMEDATA_TRACKS_NUMBER+t);
                }
                for (int s=0;s<GAMEDATA_SHIPS_NUMBER;s++) {
                    setrecord(((s==0)||(full_game))?1:0,Record_offset_ship+m*GAMEDATA_SHIPS_NUMBER+s);
                }
            }
            for (int t=0;t<GAMEDATA_TRACKS_NUMBER;t++) {
                for (int s=0;s<GAMEDATA_MAX_SCORES;s++) {
                    // The first 4*8*3 = 96 score bytes belong to mode 0. They are zeroed, and
                    // setrecord_score treats 0 as an empty slot.
                    setrecord_int(0,Record_offset_score+(0)+(t*GAMEDATA_MAX_SCORES+s)*4);
                    // Mode 1 starts 96 bytes further on and gets Track_scores. Each row there is
                    // ascending, which is the order setrecord_score keeps when isdown is true.
                    setrecord_int(Track_scores[t][s],Record_offset_score+4*GAMEDATA_TRACKS_NUMBER*GAMEDATA_MAX_SCORES
                        +(t*GAMEDATA_MAX_SCORES+s)*4);
                }
            }
        }
        // The loop leaves Record_index at GAMEDATA_NB_RECORDS. Without this reset, every later
        // per-game access would be shifted by 243 bytes, past the end of Recordtab.
        Record_index=0;
    }
    /**
     * Allocates Recordtab once and fills it from record 1 of the store, creating the store if it
     * is absent. An empty store, a stored record of another length, or a RecordStoreException
     * leads to full defaults with the locale-based language. Those defaults stay only in memory
     * until saveRecord runs.
     */
    public static void loadRecord()
    {
        if (Recordtab==null) Recordtab=new byte[Record_offset_end];
        try {
            RecordStore r = RecordStore.openRecordStore(Record_name, true);
            if (r.getNumRecords() == 0) {
                set_default_records(false,false,-1);
            } else {
                // Record ID 1 is the ID that saveRecord overwrites with setRecord; in a newly
                // created store, the first record added with addRecord gets that ID.
                byte[] buffer = r.getRecord(1);
                // Stored data is copied only when its length matches the current layout. Otherwise
                // the defaults are set, as for an empty store.
                if ((buffer!=null)&&(buffer.length==Recordtab.length)) {
                    for (int i=0;i<Recordtab.length;i++) Recordtab[i]=buffer[i];
                } else set_default_records(false,false,-1);
                buffer = null;
            }
            r.closeRecordStore();
        } catch (RecordStoreException rse) {
            set_default_records(false,false,-1);
        }
    }
    /**
     * Writes all of Recordtab as a single record: addRecord when the store is empty, otherwise
     * setRecord over ID 1, which is the ID loadRecord reads. Record store errors, including a full
     * store, are caught and ignored, so the caller gets no signal of failure.
     */
    public static void saveRecord()
    {
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore(Record_name, true);
            if (r.getNumRecords() == 0) {
                r.addRecord(Recordtab, 0, Recordtab.length);
            } else {
                r.setRecord(1, Recordtab, 0, Recordtab.length);
            }
        } catch (RecordStoreFullException rse) {
        } catch (RecordStoreException rse) {
        }
        // The store is closed on the error paths too.
        try { if (r!=null) r.closeRecordStore(); } catch (RecordStoreException rse) { }
    }
    /**
     * Offsets below Record_offset_gamestart address the shared settings; the others are shifted by
     * Record_index times the per-game block size of 243 bytes. Only the low 8 bits of t are kept,
     * so values above 127 read back negative through getrecord; for example, 200 comes back as
     * -56.
     */
    public static void setrecord(int t, int i)
    {
        int offs=(i<Record_offset_gamestart)?0:(Record_index*(Record_offset_gameend-Record_offset_gamestart));
        Recordtab[offs+i]= (byte)t;
    }
    public static byte getrecord(int i)
    {
        int offs=(i<Record_offset_gamestart)?0:(Record_index*(Record_offset_gameend-Record_offset_gamestart));
        // Returns the stored byte as signed, which equals the value written by setrecord for
        // anything in -128..127.
        return Recordtab[offs+i];
    }
    /**
     * Stores t as four bytes, most significant first, starting at i. The slot shift is chosen by i
     * alone. Example: 1600, which is 0x00000640, becomes 00 00 06 40. The four bytes must lie in
     * one area, which holds for the money and score offsets used here.
     */
    public static void setrecord_int(int t, int i)
    {
        int offs=(i<Record_offset_gamestart)?0:(Record_index*(Record_offset_gameend-Record_offset_gamestart));
        Recordtab[offs+i+0]= (byte)((t&0xFF000000)>>24);
        Recordtab[offs+i+1]= (byte)((t&0x00FF0000)>>16);
        Recordtab[offs+i+2]= (byte)((t&0x0000FF00)>>8);
        Recordtab[offs+i+3]= (byte)((t&0x000000FF)>>0);
    }
    /**
     * Rebuilds the big-endian int written by setrecord_int. Masking each byte with 0xFF stops sign
     * extension, so a byte 0x80 adds 128 rather than -128, and negative ints come back unchanged.
     */
    public static int getrecord_int(int i)
    {
        int offs=(i<Record_offset_gamestart)?0:(Record_index*(Record_offset_gameend-Record_offset_gamestart));
        return (   Recordtab[offs+i+3]&0x000000FF
                    |(Recordtab[offs+i+2]&0x000000FF)<<8
                    |(Recordtab[offs+i+1]&0x000000FF)<<16
                    |(Recordtab[offs+i+0]&0x000000FF)<<24);
    }

    //-----------------------------------------------------------------------
    //                            Data manager
    //-----------------------------------------------------------------------

    public static final String Resource_stream = "o.bin";
    
    // Binary data
    public static ExImage Imgs[]=new ExImage[RES_NBTYPEPNG];
    /**
     * Each array has one slot per resource of its category, indexed by the RES_ constant minus the
     * category's first index. A null slot means the resource is not loaded, which is what
     * stream_get checks before reading a file.
     */
    public static String Txts[]=new String[RES_NBTYPETXX];
    /**
     * stream_get and close_data test Mids slots for null, while the sound bytes themselves go to
     * CarCanvas.load_sound.
     */
    public static javax.microedition.media.Player Mids[]=new javax.microedition.media.Player[RES_NBTYPEMID];
    /**
     * One Track per race file, built by stream_get from the whole decoded buffer.
     */
    public static Track Wrds[]=new Track[RES_NBTYPEWRM];

    // flags for loading data
    public static boolean Data_flag[][]=new boolean[str_files.length][2];

    // Get the index of a resource file name
    public static int getindex(String file)
    {
        // Linear scan that returns the position of the first exact, case-sensitive match, which
        // equals that file's RES_ constant, or -1 when no name matches.
        for (int i=0;i<str_files.length;i++) {
            if (str_files[i].compareTo(file)==0) return i;
        }
        return -1;
    }
    /**
     * Reads the packaged file named str_files[index] plus .bin. Its layout is a 4-byte big-endian
     * length followed by that many bytes, and the method returns those bytes without the length
     * prefix. An IOException is swallowed and whatever res holds at that moment is returned, which
     * is null if the length could not be read.
     */
    public static byte[] stream_open(int index)
    {
        byte[] res=null;
        try {
            DataInputStream w=new DataInputStream(CarCanvas.Canvas.getClass().getResourceAsStream(str_files[index]+".bin"));
            res=new byte[w.readInt()];
            w.readFully(res);
            w.close(); w=null; // just close data
        } catch (IOException e) {}
        return res;
    }
    public static byte[] stream_read(String file)
    {
        // The name must be present in str_files, since the -1 that getindex returns for an unknown
        // name is passed on unchanged as an array index.
        return stream_open(getindex(file));
    }
    /**
     * Reads a resource by its exact name, with no .bin added. The layout is a 4-byte line count
     * followed by that many lines, each ended by a newline byte. Each byte becomes the char with
     * the same code, 0..255, so only single-byte text comes through intact. An IOException ends
     * the read and returns the array as filled so far, or null if the count could not be read.
     */
    public static String[] stream_read_text(String txt_name)
    {
        StringBuffer t=new StringBuffer(32);
        String txt[]=null;
        try {
            DataInputStream w=new DataInputStream(
                CarCanvas.Canvas.getClass().getResourceAsStream(txt_name)
            );
            txt = new String[w.readInt()];
            for (int i=0;i<txt.length;i++) {
                // A last line with no newline runs into the end of the stream, and the
                // EOFException from readByte ends the whole read.
                byte k=0;
                while ((k=w.readByte()) != '\n') t.append((char)(k&0xFF));
                txt[i] = new String(t);
                // Emptying the shared buffer, rather than creating a new one, keeps a single
                // buffer allocation for all lines.
                t.delete(0,t.length());
            }
            w.close(); w=null; // just close data
        } catch (IOException e) {}
        t=null;
        return txt;
    }
    /**
     * Loads every file whose request flag was set by load_data and whose slot is still null, in
     * str_files order. Resources already loaded are kept, and a repeated call only loads what was
     * requested since. An IOException stops the loop, leaving the later files unloaded with their
     * flags still set, so a later call tries them again.
     */
    public static void stream_get()
    {
        try {
            boolean needstxt,needsnd,needsimgs;
            DataInputStream w=null;
            for (int f=0;f<str_files.length;f++) {
                // The range checks pick the category. Example: f=4 falls in the image range 4..70
                // and fills Imgs[0]; f=76 falls in the sound range 71..76 and goes to sound slot
                // 5.
                needstxt=((f>=RES_FIRSTTXX)&&(f<RES_FIRSTTXX+RES_NBTYPETXX)&&(Txts[f-RES_FIRSTTXX]==null));
                needsnd=((f>=RES_FIRSTMID)&&(f<RES_FIRSTMID+RES_NBTYPEMID)&&(Mids[f-RES_FIRSTMID]==null));
                needsimgs=((f>=RES_FIRSTPNG)&&(f<RES_FIRSTPNG+RES_NBTYPEPNG)&&(Imgs[f-RES_FIRSTPNG]==null));
                boolean needscrs=((f>=RES_FIRSTWRM)&&(f<RES_FIRSTWRM+RES_NBTYPEWRM)&&(Wrds[f-RES_FIRSTWRM]==null));
                // Load it if it's needed
                if ((Data_flag[f][0])&&(needstxt||needsnd||needsimgs||needscrs)) {
                    // Garbage collection is requested before each needed file is opened and again
                    // after its raw buffer is read, to free memory before the decoded copy is
                    // built.
                    System.gc();
                    // Each needed file is opened on its own stream and closed as soon as its data
                    // has been read.
                    if (w==null) w=new DataInputStream(CarCanvas.Canvas.getClass().getResourceAsStream(str_files[f]+".bin"));
                    // read size, then data
                    byte[] buffer=new byte[w.readInt()];
                    w.readFully(buffer);
                    w.close(); // just close data
                    w=null;
                    System.gc();
                    // If free memory is under four times the buffer size, one more collection is
                    // requested before decoding allocates further arrays.
                    if (Runtime.getRuntime().freeMemory()<buffer.length*4) System.gc();
                    if (needstxt) {
                        char txt_char[]=new char[buffer.length];
                        for (int i=0;i<txt_char.length;i++) txt_char[i]=(char)(buffer[i]&0xFF);
                        // Every byte becomes a char in 0..255, and the first four chars are
                        // dropped from the string.
                        Txts[f-RES_FIRSTTXX] = new String(txt_char,4,txt_char.length-4);
                        txt_char=null;
                    } else if (needsnd) {
                        // A sound buffer starts with a name-length byte, then the name, then the
                        // sound data. buffer[0] is a signed byte, so the name can be at most 127
                        // bytes long. Example: with buffer[0] equal to 5, the name is bytes 1..5
                        // and the data starts at byte 6.
                        String ressource_name = new String(buffer,1,buffer[0]);
                        byte res_midi[]=new byte[buffer.length-buffer[0]-1];
                        // Masking with 0xFF and casting back to byte leaves each value unchanged,
                        // so this loop is a plain copy of the data part.
                        for (int i=0;i<res_midi.length;i++) res_midi[i]=(byte)(buffer[i+buffer[0]+1]&0xFF);
                        CarCanvas.load_sound(f-RES_FIRSTMID,res_midi,ressource_name);
                        res_midi=null;
                    } else if (needsimgs) {
                        // The second flag that load_data stored for this file is passed on to
                        // ExImage.
                        Imgs[f-RES_FIRSTPNG]=new ExImage(buffer,Data_flag[f][1]);
                    } else if (needscrs) {
                        Wrds[f-RES_FIRSTWRM]=new Track(buffer);
                    }
                    // Dropping the reference lets the collection before the next file reclaim this
                    // buffer.
                    buffer=null;
                } else if (w!=null) w.skipBytes(w.readInt());
            }
            if (w!=null) {w.close();w=null;}
        } catch (IOException e) {}
    }
    /**
     * Only marks a file for the next stream_get; nothing is read here. file_index is a RES_
     * constant, and mipmap_flag is kept for the image built from that file.
     */
    public static void load_data(int file_index,boolean mipmap_flag)
    {
        Data_flag[file_index][0]=true;
        Data_flag[file_index][1]=mipmap_flag;
    }
    /**
     * Releases every loaded image, sound and track and clears all request flags, so the next
     * stream_get loads nothing until load_data is called again. Mipmap flags are left as they are;
     * the next load_data for a file rewrites them.
     */
    public static void close_data()
    {
        for (int i=0;i<Imgs.length;i++) {
            if (Imgs[i]!=null) {Imgs[i].close();Imgs[i] = null;}
        }
        for (int i=0;i<Txts.length;i++) {
            if (Txts[i]!=null) Txts[i] = null;
        }
        for (int i=0;i<Mids.length;i++) {
            if (Mids[i]!=null) {
                // Each sound is released through CarCanvas with the same slot number that
                // stream_get passed to load_sound.
                CarCanvas.release_sound(i);
                Mids[i] = null;
            }
        }
        for (int i=0;i<str_files.length;i++) {
            Data_flag[i][0]=false;
        }
        for (int i=0;i<Wrds.length;i++) {
            if (Wrds[i]!=null) {
                Wrds[i].close();
                Wrds[i] = null;
            }
        }
    }

    //-----------------------------------------------------------------------
    //                          Helper functions
    //-----------------------------------------------------------------------

    public static ExFont Font_main=new ExFont();

    //###################     Strings settings
    public static String get_string(String source[])
    {
        // The stored language byte selects the first dimension of each string table, where 0 is
        // the first Str_language entry. The byte must stay within the number of languages the
        // table has.
        return source[getrecord(Record_offset_language)];
    }
    public static String[] get_string(String source[][])
    {
        // The overloads for deeper arrays remove only the language dimension and return the rest.
        // For example, Str_char01 gives back its three groups of lines for the current language.
        return source[getrecord(Record_offset_language)];
    }
    public static String[][] get_string(String source[][][])
    {
        return source[getrecord(Record_offset_language)];
    }
    public static String[][][] get_string(String source[][][][])
    {
        return source[getrecord(Record_offset_language)];
    }
    public static int choose_language()
    {
        // Compares each language code with the same number of leading characters of the locale
        // property, so a locale of fr-FR matches fr and returns 1. When the property is null or no
        // code matches, index 0 is returned.
        String defaultloc=System.getProperty("microedition.locale");
        if (defaultloc!=null) {
            for (int l=0;l<Str_language.length;l++) {
                if (Str_language[l][1].compareTo(defaultloc.substring(0,Str_language[l][1].length()))==0) {
                    return l;
                }
            }
        }
        return 0;
    }
    //###################

    //-----------------------------------------------------------------------
    //                          Persistent data
    //-----------------------------------------------------------------------

    //###################     Get/Set persistent datas

    public static byte getrecord_modesel() // the complete game record
    {
        // The mode byte, 0 for arcade or 1 for time attack, picks the per-mode block for the
        // accessors below, so it must be set before they run.
        return getrecord(Record_offset_modesel);
    }
    public static void setrecord_modesel(int mode) // the complete game record
    {
        setrecord(mode,Record_offset_modesel);
    }
    public static byte getrecord_track(int track_index) // the complete game record
    {
        // Track flags take 8 bytes per mode. Example: track 3 in mode 1 reads offset 7 + 8 + 3 =
        // 18.
        return getrecord(Record_offset_track+getrecord_modesel()*GAMEDATA_TRACKS_NUMBER+track_index);
    }
    public static void setrecord_track(int track_index,int val) // the complete game record
    {
        setrecord(val,Record_offset_track+getrecord_modesel()*GAMEDATA_TRACKS_NUMBER+track_index);
    }
    public static byte getrecord_ship(int ship_index) // the complete game record
    {
        // Ship flags take 3 bytes per mode. Example: ship 2 in mode 1 is offset 23 + 3 + 2 = 28.
        return getrecord(Record_offset_ship+getrecord_modesel()*GAMEDATA_SHIPS_NUMBER+ship_index);
    }
    public static void setrecord_ship(int ship_index,int val) // the complete game record
    {
        setrecord(val,Record_offset_ship+getrecord_modesel()*GAMEDATA_SHIPS_NUMBER+ship_index);
    }
    public static byte getrecord_place(int track_index) // the complete game record
    {
        // Places take one byte per track per mode. Example: track 5 in mode 0 is offset 29 + 5 =
        // 34.
        return getrecord(Record_offset_place+getrecord_modesel()*GAMEDATA_TRACKS_NUMBER+track_index);
    }
    public static void setrecord_place(int track_index,int val) // the complete game record
    {
        setrecord(val,Record_offset_place+getrecord_modesel()*GAMEDATA_TRACKS_NUMBER+track_index);
    }
    public static int get_placenumber(int p)
    {
        // Counts the tracks of the current mode whose stored place equals p, over all eight
        // tracks, so the result lies in 0..8.
        int number=0;
        for (int i=0;i<GAMEDATA_TRACKS_NUMBER;i++) {
            if (getrecord_place(i)==p) number++;
        }
        return number;
    }
    public static int get_tracksunlocked()
    {
        // Counts the leading tracks with a nonzero flag and stops at the first zero, so flags
        // 1,1,0,1 give 2 even though track 3 is set.
        int i=0;
        while ((i<GAMEDATA_TRACKS_NUMBER) && (getrecord_track(i)!=0)) i++;
        return i;
    }
    public static byte getrecord_tracksel() // the complete game record
    {
        // One selection byte per mode, hence the multiplier 1: offset 45 for mode 0 and 46 for
        // mode 1.
        return getrecord(Record_offset_tracksel+getrecord_modesel()*1);
    }
    public static void setrecord_tracksel(int sel) // the complete game record
    {
        setrecord(sel,Record_offset_tracksel+getrecord_modesel()*1);
    }
    public static byte getrecord_shipsel() // the complete game record
    {
        // Ship selection follows the same pattern at offsets 47 and 48.
        return getrecord(Record_offset_shipsel+getrecord_modesel()*1);
    }
    public static void setrecord_shipsel(int val) // the complete game record
    {
        setrecord(val,Record_offset_shipsel+getrecord_modesel()*1);
    }
    public static int getrecord_money() // the complete game record
    {
        // Money is one 4-byte int per mode: mode 0 at 49..52 and mode 1 at 53..56.
        return getrecord_int(Record_offset_money+getrecord_modesel()*4);
    }
    public static void setrecord_money(int val) // the complete game record
    {
        setrecord_int(val,Record_offset_money+getrecord_modesel()*4);
    }
    public static int getrecord_score(int track_index,int i) // the complete game record
    {
        // Scores take 96 bytes per mode, with three 4-byte entries per track. Example: mode 1,
        // track 2, entry 1 sits at 57 + 96 + (2*3+1)*4 = 181.
        return getrecord_int(Record_offset_score+getrecord_modesel()*4*GAMEDATA_TRACKS_NUMBER*GAMEDATA_MAX_SCORES
            +(track_index*GAMEDATA_MAX_SCORES+i)*4);
    }
    /**
     * Inserts score into the three-entry table of the selected track and mode, and returns its
     * rank, 0 to 2, or 3 when it does not get in. isdown true ranks lower scores first; false
     * ranks higher ones first. A stored 0 counts as an empty slot and is taken by any score.
     * Example with isdown and entries 100, 120, 0: score 110 stops at entry 1, 120 moves to entry
     * 2, 110 is written at entry 1, and 1 is returned.
     */
    public static int setrecord_score(int score,boolean isdown)
    {
        // Check if i'm placed into best scores and rearrange it
        int i=0;
        for (i=0;i<GAMEDATA_MAX_SCORES;i++) {
            int curscore=getrecord_score(getrecord_tracksel(),i);
            // An equal score fails both comparisons, so it is placed below existing equal entries.
            if ((curscore==0)
                ||
                (isdown&&(curscore>score))
                || (!isdown&&(curscore<score))
            ) {
                break;
            }
        }
        // Moves entries i through 1 down one place, working from the bottom up so that no entry is
        // overwritten before it is copied; the last entry drops off. When i is 3, the loop does
        // not run.
        for (int j=GAMEDATA_MAX_SCORES-2;j>=i;j--) {
            int offset=Record_offset_score+getrecord_modesel()*4*GAMEDATA_TRACKS_NUMBER*GAMEDATA_MAX_SCORES
                +(getrecord_tracksel()*GAMEDATA_MAX_SCORES+j+1)*4;
            setrecord_int(getrecord_score(getrecord_tracksel(),j),offset);
        }
        // Nothing is written when the score ranked below all three entries.
        if (i<GAMEDATA_MAX_SCORES) {
            setrecord_int(score,
                Record_offset_score+getrecord_modesel()*4*GAMEDATA_TRACKS_NUMBER*GAMEDATA_MAX_SCORES
                +(getrecord_tracksel()*GAMEDATA_MAX_SCORES+i)*4);
        }
        return i;
    }

    //###################     Compilations

    // Language settings
    public static final String Str_language[][]={
        {"English","en"},{"French","fr"}
    };
    /**
     * Str_language rows give a display name and the locale prefix that choose_language matches.
     * Each string table here is indexed first by language in that order and read through
     * get_string, so adding a language means adding a row to every table.
     */
    public static final String Str_menu_main[][]={
        {"Play","Options","Help","Credits","Quit"},
        {"Jouer","Options","Aide","Cr\u00e9dits","Quitter"}
    };
    public static final String Str_menu_options[][]={
        {"Sound","Sfx","Vibra","Language","Reset"},
        {"Son","Sfx","Vibreur","Langue","R\u00e9initialiser"}
    };
    public static final String Str_onoff[][]={
        {"on","off"},
        {"actif","inactif"}
    };
    public static final String Str_percent[][]={
        {"Off","25%","50%","75%","100%"},
        {"Inactif","25%","50%","75%","100%"}
    };
    public static final String Str_quit[]={
        "Do you want to quit?",
        "Veux-tu quitter?"
    };
    public static final String Str_reset[]={
        "Do you want to reset the game? If you reset the game, your current play will be lost.",
        "Veux-tu r\u00e9initialiser le jeu? Si tu acceptes, ta partie courante sera perdue."
    };
    public static final String Str_ingame_quit[][]={
        {"Restart","Quit"},
        {"Recommencer","Quitter"}
    };
    public static final String Str_actions[][]={
        {"Yes","No","Accept","Select","Cancel","Back","Pause","Leave"},
        {"Oui","Non","Accepter","Valider","Annuler","Retour","Pause","Quitter"}
    };
    public static final String Str_memory_full[]={
        "Free some memory!","Lib\u00e8re de la m\u00e9moire!"
    };
    public static final String Str_loading[]={
        "Loading...","Chargement..."
    };
    public static final String Str_help[]={
        "No help","Pas d'aide"
    };
    public static final String Str_credits[]={
        "Voodoo Kart\nStudio Ludex \u00a92007\n\nGame Design\nPaul Durand\nMarc Lefevre\nHenri Blanc\n\nProgramming\nPaul Durand\nMarc Lefevre\n\nGraphics\nHenri Blanc\n\nMusics&Sounds\nMarc Lefevre",
        "Voodoo Kart\nStudio Ludex \u00a92007\n\nGame Design\nPaul Durand\nMarc Lefevre\nHenri Blanc\n\nProgramming\nPaul Durand\nMarc Lefevre\n\nGraphics\nHenri Blanc\n\nMusics&Sounds\nMarc Lefevre"
    };

    // Headers
    public static final String Str_ships[][]={
        {"HotRod Lilly","Stormy Bugster","Purple Hornet"},
        {"HotRod Lilly","Stormy Bugster","Purple Hornet"}
    };
    /**
     * Eight track names per language, matching GAMEDATA_TRACKS_NUMBER.
     */
    public static final String Str_tracks[][]={
        {"Jungle 1","Jungle 2","Beach 1","Beach 2","Snow moutain 1","Snow moutain 2","Holgar eye 1","Holgar eye 2"},
        {"Jungle 1","Jungle 2","Plage 1","Plage 2","Monts enneig\u00e9s 1","Monts enneig\u00e9s 2","Oeil d'Holgar 1","Oeil d'Holgar 2",}
    };
    /**
     * Six character names per language; Head_imgs also lists six head images.
     */
    public static final String Str_characters[][]={
        {"Sailor LaCroix","Mama Voodoo","Voodoo Doll","Black Messiah","Baron Myst\u00e8re","Skeletoon"},
        {"Moussaillon LaCroix","Mama Voodoo","Voodoo Doll","Black Messiah","Baron Myst\u00e8re","Skeletoon"},
    };
    public static final String Str_menu_mode[][]={
        {"Arcade","Time attack"},{"Arcade","Time attack"}
    };

    // Help text
    public static final String Str_menu_help[][]={
        {"General","Arcade","Time attack"},
        {"General","Arcade","Time attack"},
    };
    public static final String Str_help_gen[]={
        "Race against the best riders of the Carbaras seas. Each victory will make you gain gold to buy more powerful cars.\nTo reach the next race and confront new opponents, be the best and win the gold cup. If you are strong enough, maybe you will face the famous and cruel Baron himself.\nKeep in mind that being on the inside can make you gain precious seconds. Finally, be aware that unlike missiles, boosts energy cells can't be stocked, you can only have one at a time.\nMode pause\n[#]",
        "Affronte les meilleurs pilotes des mers de Carbaras. Chaque victoire te rapportera de l'or qui te permettra d'acheter de plus puissants v\u00e9hicules.\nPour acc\u00e9der \u00e0 la course suivante et affronter de nouveaux adversaires, tu dois arriver en t\u00eate et gagner la coupe en or. Si tu es suffisamment pers\u00e9v\u00e9rant, peut-\u00eatre affronteras-tu le c\u00e9l\u00e8bre et cruel Baron en personne.\nUn conseil, prendre les virages \u00e0 la corde peut te faire gagner de pr\u00e9cieuses se\u00e7ondes. Pour finir, sache que contrairement aux missiles, les cellules de boost ne peuvent \u00eatre cumul\u00e9es, tu ne peux en conserver qu'une \u00e0 la fois.\nMode pause\n[#]"
    };
    public static final String Str_help_arc[]={
        "Beat your opponents and come first to reach the next race.\nPick up boost and missile bonuses on the track, and use them against your opponents while avoiding mines.\nBe in the three first places to gain gold.\n\nLeft\n[4/Left]\nRight\n[6/Right]\nJump\n[5]\nBoost\n[8/Bas]\nMissile\n[2/Up]",
        "Bats tous tes concurrents et arrive en t\u00eate pour acc\u00e9der \u00e0 la course suivante.\nRamasse les bonus de boost et les missiles sur la route, et utilise les contre tes adversaires tout en \u00e9vitant les mines.\nSois dans les trois premiers pour gagner de l'or.\n\nGauche\n[4/Gauche]\nDroite\n[6/Droite]\nSaut\n[5]\nBoost\n[8/Bas]\nMissile\n[2/Haut]"
    };
    public static final String Str_help_tat[]={
        "Beat the best time of each race to reach the next one, and be in the three first best times to gain gold.\nAvoid mines, pick up boost bonuses on the road and use them wisely.\nLeft\n[4/Left]\nRight\n[6/Right]\nBoost\n[8/Bas]",
        "Bats les meilleurs temps de chaque circuit pour acc\u00e9der au suivant, et sois dans les trois meilleurs temps pour gagner de l'or.\nEvite les mines, ramasse les boosts sur la route et utilise-les \u00e0 bon escient.\nGauche\n[4/Gauche]\nDroite\n[6/Droite]\nBoost\n[8/Bas]"
    };

    // Epilogue text
    public static final String Str_nexttracknot[]={
        "Congratulations !\nYou arrived in the three first places. But to reach the next race of the championship, you must take the lead.",
        "F\u00e9licitations !\nTu es arriv\u00e9 dans les trois premiers. Mais pour acc\u00e9der \u00e0 la course suivante du championnat, tu dois terminer en t\u00eate."
    };
    public static final String Str_nexttrack[]={
        "Congratulations !\nYou won hands down. You can now race on the next track.",
        "F\u00e9licitations !\nTu as gagn\u00e9 cette \u00e9preuve haut la main. Tu peux maintenant concourir sur le circuit suivant."
    };
    public static final String Str_theend_arcade[]={
        "Congratulations !\nYou won the championship in arcade mode. But don't rest on your laurels and practice, because the championship starts all over again next year, and many will be those to wait for you !",
        "F\u00e9licitations !\nTu as gagn\u00e9 le championnat en mode arcade. Mais ne te repose pas sur tes lauriers et entra\u00eene-toi, car d\u00e8s l'ann\u00e9e prochaine le championnat reprend, et nombreux seront ceux qui t'attendront de pied ferme !"
    };
    public static final String Str_theend_timeattack[]={
        "Congratulations !\nYou won the championship in time-attack mode. You have the best times on all the tracks. But don't rest on your laurels and practice, because the championship starts all over again next year, and many will be those who will try to break your records !",
        "F\u00e9licitations !\nTu as gagn\u00e9 le championnat en mode time-attack. Tu as \u00e9tabli les meilleurs temps sur tous les parcours. Mais ne te repose pas sur tes lauriers et entra\u00eene-toi, car d\u00e8s l'ann\u00e9e prochaine le championnat reprend, et nombreux seront ceux qui souhaiteront battre tes records !"
    };
    public static final String Str_theend_timeattack_failed[]={
        "Sorry !\nYou didn't beat any of the three first times, you failed. Maybe next time !",
        "D\u00e9sol\u00e9 !\nTu n'as battu aucun des trois meilleurs temps, tu as \u00e9chou\u00e9. Peut-\u00eatre la prochaine fois !"
    };

    // Encounter text
    public static final String Str_char01[][][]=
    {{{"Ahahah! Fresh blood, good, good, the more crazy we are... ahahah!","Welcome at the last race of your short carrier friend, ahahah!"},
      {"So, did you like to watch the race from behind, ahahah ! You haven't swallowed too much dust? ahahah!"},
      {"I underestimated you this time, yes, but that's the last time, the very last time !","Noooo, I cannot be eliminated, no, not yet, I... I trained so hard ... to meet Voodoo Doll, so hard, noooooo ! You will pay for it !"}
      },
     {{"Ahahah! Du sang neuf, bien, bien, plus on est de fous ... ahahah!","Bienvenue \u00e0 la derni\u00e8re course de ta courte carri\u00e8re l'ami, ahahah!"},
      {"Alors, \u00e7a t'a plu de regarder la course de derri\u00e8re, ahahah ! Tu n'as pas trop aval\u00e9 de poussi\u00e8re? ahahah!"},
      {"Je t'ai sous-estim\u00e9 cette fois, oui, mais c'est la derni\u00e8re fois, la derni\u00e8re fois !","Nonnn, je ne peux pas \u00eatre \u00e9limin\u00e9, non, pas encore, je... je me suis entra\u00een\u00e9 si longtemps ... pour rencontrer Voodoo Doll, si longtemps, nonnnnn ! Tu me le paieras !"}
     }};
    /**
     * Each character text table holds, per language, three groups of two, one and two strings;
     * Characters_texts gathers five of these tables.
     */
    public static final String Str_char02[][][]=
    {{{"What are you doing here, kid? Your place is not here. Give up, Mama Voodoo do not want you to be hurt, or worse. I have enough to do with this crazy LaCroix who hardly knows how to old a steering wheel.","Tsss! Another full of hope crazy one who thinks he can win the championship. Listen to Mama Voodoo kid, and give up before it's too late."},
      {"Mama Voodoo warned you, kid. This race is not for you.\nBe reasonable, give up, or train and come back in a few years?"},
      {"You raced well this time, kid, but look after the bad fate if you persist in provoking Mama Voodoo.","What a terrible humiliation for Mama Voodoo, you eliminated me from the championship.\nBut beware, the bad eye is on you now, and his name is Black Messiah !"}
     },
     {{"Que fais-tu l\u00e0 mon petit? Ta place n'est pas ici. Renonce, Mama Voodoo ne voudrait pas que tu te blesses, ou pire. J'ai d\u00e9j\u00e0 assez \u00e0 faire avec ce fou de LaCroix qui sait \u00e0 peine tenir un volant.","Tsss! Encore un fou plein d'espoir qui croit pouvoir gagner le championnat. Ecoute Mama Voodoo mon gar\u00e7on, et abandonne avant qu'il ne soit trop tard."},
      {"Mama Voodoo t'avait pr\u00e9venu, mon petit. Cette course n'est pas faite pour toi.\nSois raisonnable, abandonne, ou entra\u00eene-toi et reviens dans quelques ann\u00e9es?"},
      {"Tu t'en tires bien cette fois, mon gar\u00e7on, mais prends garde au mauvais sort si tu persistes \u00e0 provoquer Mama Voodoo.","Quelle terrible humiliation tu fais subir \u00e0 Mama Voodoo, tu m'as \u00e9limin\u00e9 du championnat.\nMais m\u00e9fie-toi, le mauvais oeil est sur toi maintenant, et il s'appelle Black Messiah !"}
     }};
    public static final String Str_char03[][][]=
    {{{"Hmmm! That's a good thing you got rid of this runt of LaCroix! Mama Voodoo has no chance against me, but you... you intrigue me. That's the very first time I see you in the championship, who are you ?","A new opponent? Hmmm ! Why not. I saw you racing, and frankly, you can't hold a candle to me. Anyway, the important for you is to participate, isn't it?"},
      {"Another victory, one more! Roll on the next race, so that I can find an opponent up to me."},
      {"I lost! And what? I'm always on the race! Don't be too pretentious, I'll know how to make you bite the dust.","You won, cleanly. Congratulations ! But don't be delighted too fast, you will have the honour ... or rather the misfortune ... to meet the Baron Myst\u00e8re now !"}
     },
     {{"Hmmm! C'est une bonne chose que tu te sois d\u00e9barrass\u00e9 de cet avorton de LaCroix! Mama Voodoo n'a aucune chance contre moi, mais toi ... tu m'intrigues. C'est la premi\u00e8re fois qu'on te voit au championnat, qui es-tu ?","Un nouvel adversaire? Hmmm ! Pourquoi pas. Je t'ai vu courir, et franchement, tu ne m'arrives pas \u00e0 la cheville. Enfin, l'important pour toi, c'est de participer, non?"},
      {"Encore une victoire, une de plus! Vivement la prochaine course, que je trouve enfin un adversaire \u00e0 ma hauteur."},
      {"J'ai perdu! Et alors? Je suis toujours dans la course! Ne sois pas trop pr\u00e9tentieux, je saurais te faire mordre la poussi\u00e8re.","Tu as gagn\u00e9, \u00e0 la loyale. F\u00e9licitations! Mais ne te r\u00e9jouis pas trop vite, tu vas avoir l'honneur ... ou plut\u00f4t le malheur ... de rencontrer le Baron Myst\u00e8re maintenant !"}
     }
     };
    public static final String Str_char04[][][]=
    {{{"How have you done to be there? You succeeded in eliminating Mama Voodoo, this old shrew, ahahah. But don't get carried away, your adventure stop here, AHAHAH!","The bad eye is on you, ahahah, Black Messiah will crush you, smash you, humiliate you, AHAHAH!"},
      {"AHAHAH, you can't do anything against the bad eye. When it's on you, you can't escape, AHAHAH!"},
      {"You dare face the bad eye, you are mad, do you know what awaits you if you insist? Beware, yes, beware !","How is it possible! That cannot be, no!!! What spell have you used against the bad eye? That's impossible !!! Mama Voodoo, I'm sure this old shrew has something to do with it!"}
     },
     {{"Comment as-tu fait pour parvenir jusqu'ici? Tu as r\u00e9ussi \u00e0 \u00e9liminer Mama Voodoo, cette vieille chouette, ahahah. Mais ne t'emballe pas ton aventure s'arr\u00eate ici, AHAHAH!","Le mauvais oeil est sur toi, ahahah, Black Messiah va t'an\u00e9antir, te pulv\u00e9riser, t'humilier, AHAHAH!"},
      {"AHAHAH, tu ne peux rien contre le mauvais oeil. Quand il est sur toi, tu ne peux lui \u00e9chapper, AHAHAH!"},
      {"Tu oses affronter le mauvais oeil, fou, sais-tu ce qui t'attend si tu persistes? M\u00e9fie-toi, oui, m\u00e9fie-toi !","Comment est-ce possible! Ca ne se peut pas, non!!! Quel sortil\u00e8ge as-tu utilis\u00e9 contre le mauvais oeil? C'est impossible !!! Mama Voodoo, je suis s\u00fbr que cette vieille chouette y est pour quelque chose!"}
     }};
    public static final String Str_char05[][][]=
    {{{"By the beard of the despicable Moldrik! Fresh meat, Ahahah! So you got rid of this stupid and insignificant Voodoo Doll?","Ahahah, Scubb Island will be your tomb, little ground worm! You will never cross the finishing line alive, AHaHAH!"},
      {"So, landlubber, still alive? Ahahah! Get out of my sight now, go away and face opponents of your strength, like Voodoo Doll or this funfair witch Mama Voodoo."},
      {"Grrrr! You are extremely lucky! I ... was not ready ! No matter anyway, all will be played in the last race ! The Baron does not lose, you will learn it to you cost, AHAHAH !","How ... is it possible ? You ... beat me, I, I Baron Myst\u00e8re ! Nobody can be beat, they promised me, nobody. I have never been defeated. Never !!! But I'll have my revenge ... yes ... next year ... Just you wait !"}
     },
     {{"Par la barbe de l'inf\u00e2me Moldrik! De la chair fra\u00eeche, Ahahah! Alors comme \u00e7a tu t'es d\u00e9barrass\u00e9 de cette ridicule et insignifiante poup\u00e9e de Voodoo Doll?","Ahahah, l'\u00eele de Scubb sera ta tombe, insignifiant ver de terre! Jamais tu ne franchiras la ligne d'arriv\u00e9e, AHaHAH!"},
      {"Alors, marin d'eau douce, toujours en vie? Ahahah! Hors de ma vue maintenant, retourne affronter des adversaires de ton niveau, comme la poup\u00e9e ou cette sorci\u00e8re de f\u00eate forraine de Mama Voodoo."},
      {"Grrrr! Tu as eu \u00e9norm\u00e9ment de chance! Je ... n'\u00e9tais pas pr\u00eat! C'est sans importance de toute mani\u00e8re, tout se jouera lors de la derni\u00e8re course ! Le Baron ne perd pas, tu vas l'apprendre \u00e0 tes d\u00e9pens, AHAHAH !","Comment ... est-ce possible ? Tu m'as ... battu, moi, le Baron Myst\u00e8re ! Personne ne pouvait me battre, ils m'avaient promis, personne. Jamais je n'avais \u00e9t\u00e9 battu jusqu'\u00e0 pr\u00e9sent. Jamais !!! Mais j'aurais ma revanche ... oui ... l'ann\u00e9e prochaine ... tu ne perd rien pour attendre."}}
     };

    //###################     Menu initialisation data
    public static final int Banner_imgs[]={
        RES_Banner02,RES_Banner03,RES_Banner04,RES_Banner05
    };
    /**
     * Ship_imgs and Wheel_imgs hold one RES_ constant per ship, three each like
     * GAMEDATA_SHIPS_NUMBER; subtracting RES_FIRSTPNG gives the Imgs slot.
     */
    public static final int Ship_imgs[]={
        RES_Ship01,RES_Ship02,RES_Ship03
    };
    public static final int Wheel_imgs[]={
        RES_Ship01_w,RES_Ship02_w,RES_Ship03_w
    };
    /**
     * The list starts at RES_Head01, so RES_Head00 is not part of it.
     */
    public static final int Head_imgs[]={
        RES_Head01,RES_Head02,RES_Head03,RES_Head04,RES_Head05,RES_Head06
    };
    /**
     * One value per ship, three entries.
     */
    public static final int Ship_speed[]={
        100,115,130
    };
    /**
     * Opponent_speed, Opponent_speed_delta and both percent tables have eight entries or rows,
     * matching GAMEDATA_TRACKS_NUMBER; the percent tables have three values per row.
     */
    public static final int Opponent_speed[]={
        100,104,108,115,117,118,130,135
    };
    public static final short Opponent_speed_percent[][]={
        {67,63,67},{68,63,66},{68,63,65},{80,74,73},{81,74,70},{81,73,71},{82,70,71},{83,70,71}
    };
    public static final short Opponent_speed_angry_percent[][]={
        {100,102,104},{101,103,105},{102,104,106},{102,104,106},{104,106,108},{105,110,115},{110,115,118},{110,115,118}
    };
    public static final short Opponent_speed_delta[]={
        1024,1024,1024,1024,1024,1024,1024,1024
    };
    public static final short Opponent_deltax_collision[]={
        1024,1024,1024,  640,768,768,
    };
    /**
     * One value per ship. The first ship's value is 0, and that ship is the only one
     * set_default_records makes available without full_game.
     */
    public static final short Ship_money[]={
        0,1600,3200
    };
    /**
     * Eight rows of three values, one row per track, each row descending.
     */
    public static final short Track_moneys[][]={
        {450,150,50},{500,200,100},{550,250,150},{800,400,200},{1000,500,300},{1200,600,400},{2000,800,600},{3000,1000,800}
    };
    /**
     * Defaults written into the mode 1 score table by set_default_records, three ascending values
     * per track. The array is not final, so writes to it change what later resets store.
     */
    public static int Track_scores[][]={
        {162816,165888,168960},{161792,164864,167936},{158720,161792,164864},{138240,141312,144384},
        {144384,147456,150528},{143360,146432,149504},{117760,120832,123904},{116736,119808,121856}
    };
    public static int Pause_colours[][]={
        {0x44,0x20,0x23},{0x44,0x20,0x23},{0x44,0x20,0x23},{0x44,0x20,0x23}
    };
    /**
     * Indexed by character first, then by language as get_string takes it, so
     * get_string(Characters_texts[c]) gives character c's groups of lines for the current
     * language.
     */
    public static String Characters_texts[][][][]={
        Str_char01,Str_char02,Str_char03,Str_char04,Str_char05
    };
    /**
     * Four rows of six values, each in 0..255.
     */
    public static int Sky_colors[][]={
        {0xFC,0x9C,0x6C, 0x66,0x99,0x34}, {0xD7,0xA9,0xEF, 0xB7,0xD6,0x97},
        {0x94,0xB5,0xFF, 0xE9,0xF1,0xFF}, {0x88,0x30,0x15, 0xF7,0xC1,0x53}
    };
    public static int Go_mipmaps[][]={
        {0,0,37,64}, {38,0,44,64}, {84,0,28,64}, {113,0,113,64}
    };
    /**
     * Shadow_mipmaps and Smoke_mipmaps have twelve rows of four values each; Items_mipmaps has
     * thirteen.
     */
    public static int Shadow_mipmaps[][]={
        {0,0,84,14}, {0,14,74,12}, {0,26,66,10}, {0,36,58,10}, {0,46,46,6},
        {0,52,42,8}, {0,60,40,6}, {0,66,38,6}, {0,72,32,6}, {0,78,30,4},
        {0,82,26,4}, {2,86,18,2},
    };
    public static int Smoke_mipmaps[][]={
        {0,0,37,27}, {38,0,34,25}, {72,0,32,23}, {105,0,27,20}, {1,28,25,18},
        {27,29,23,16}, {50,28,23,16}, {75,28,20,13}, {98,25,15,11}, {114,23,15,11},
        {98,37,10,8}, {115,36,7,5},
    };
    public static int Items_mipmaps[][]={
        {0,0,55,56}, {55,0,52,53}, {107,0,48,49}, {155,0,43,44}, {198,0,37,38},
        {235,0,33,34}, {268,0,28,29}, {296,0,24,25}, {236,34,21,21}, {257,34,19,19},
        {276,34,16,16}, {292,34,13,13}, {305,34,10,10},
    };
    /**
     * One block per ship, each with twelve rows of six values.
     */
    public static int Ships_mipmaps[][][]={
        {
            {0,0,75,50,28,8}, {0,49,70,47,24,8}, {0,96,66,43,22,6},
            {76,0,59,40,20,6}, {76,40,51,34,18,5}, {75,74,47,31,16,5},
            {75,105,42,28,14,4}, {135,0,36,25,12,4}, {135,24,32,21,10,3},
            {134,45,27,18,10,3}, {135,63,24,16,8,4}, {135,80,17,11,6,2}
        },
        {
            {2,0,74,54,24,7}, {0,54,70,44,26,7}, {0,98,64,40,24,6},
            {78,0,56,36,20,6}, {78,36,50,32,18,6}, {78,68,44,30,15,5},
            {78,98,40,26,15,5}, {134,0,38,24,14,5}, {134,26,32,20,13,4},
            {134,46,30,18,12,4}, {134,64,26,16,11,4}, {136,80,12,12,3,3}
        },
        {
            {0,0,80,44,30,4}, {0,44,72,48,27,4}, {0,92,66,44,24,4},
            {78,0,56,38,22,4}, {80,38,46,32,17,4}, {80,70,40,26,16,4},
            {80,96,40,26,15,4}, {134,0,38,26,14,4}, {134,26,32,20,12,2},
            {134,46,28,18,10,2}, {134,64,24,16,9,2}, {134,80,20,14,6,2}
        }
    };
    /**
     * One row of sixteen values per ship.
     */
    public static int Ships_positions[][]={
        {8,0,32,0, 12,0,0, -2,0,2,0,3,3, 5,20,2},
        {8,0,32,0, 12,0,0, -2,0,2,0,10,3, 14,20,6},
        {12,0,24,0, 6,0,-4, -2,0,2,0,8,3, 20,18,2}
    };
    /**
     * One block per ship, each with four rows of four values.
     */
    public static int Wheels_mipmaps[][][]={
        { {0,0,78,33},{0,33,70,47},{0,80,81,49},{0,129,81,49} },
        { {0,0,92,32},{0,34,68,26},{0,60,72,26},{0,88,72,26} },
        { {0,0,80,32},{2,32,52,18},{0,52,66,28},{0,80,66,28} }
    };
    public static int HeadsE_positions[][]={
        {27,-6},{25,-8},{28,-11}
    };
    public static int HeadsP_positions[][]={
        {15,16},{15,16},{15,16}
    };
    public static int HeadsE_mipmaps[][]={
        {0,29,38,24},{38,29,38,24}
    };
    public static int HeadsP_mipmaps[][]={
        {0,0,24,26},{24,0,24,26},{48,0,24,26}
    };
    /**
     * Twelve levels, each a single row of six values.
     */
    public static int Heads_mipmaps[][][]={
        { {0,0,35,33,17,0} },
        { {35,0,32,31,16,0} },
        { {67,0,30,29,14,0} },
        { {0,33,28,25,13,0} },
        { {28,33,25,23,11,0} },
        { {53,31,22,21,10,0} },
        { {75,29,19,18,8,0} },
        { {94,29,18,16,8,0} },
        { {97,0,16,16,7,0} },
        { {97,16,14,13,6,0} },
        { {75,47,10,10,4,0} },
        { {85,47,9,8,3,0} }
    };
    /**
     * Nested as groups, then entries within a group, then six or seven rows of four values per
     * entry.
     */
    public static int Miscs_mipmaps[][][][]={
        {
            {
                {0,1,58,100},{58,0,45,79},{104,0,38,68},{144,0,32,58},{141,59,23,41},{103,69,15,24},{120,69,7,12}
            },
            {
                {2,2,71,123},{77,1,58,101},{140,1,43,77},{186,1,36,61},{187,67,26,46},{141,84,17,30},{165,84,8,15}
            }
        },
        {
            {
                {0,0,124,125},{125,0,104,105},{233,0,83,83},{317,0,63,63},{242,85,41,41},{290,87,22,22},{296,113,10,11}
            },
            {
                {0,0,52,60},{54,0,46,50},{102,0,36,41},{103,43,27,29},{58,52,18,20},{80,53,9,10}
            },
            {
                {0,0,44,68},{48,0,38,60},{90,0,33,52},{130,0,26,41},{130,43,23,33},{92,55,13,20},{111,55,7,11}
            },
            {
                {0,2,75,112},{79,2,60,91},{142,2,49,74},{194,2,35,54},{152,81,23,35},{184,81,9,17},{202,81,6,10}
            }
        },
        {
            {
                {0,0,69,98},{71,0,57,82},{130,0,43,61},{174,0,31,44},{136,62,22,29},{161,63,13,18}
            },
            {
                {0,0,81,92},{84,0,68,77},{155,0,52,60},{209,1,36,41},{163,66,22,24},{194,65,12,14}
            }
        },
        {
            {
                {0,1,35,112},{37,1,31,101},{70,1,26,87},{99,1,22,74},{123,1,19,59},{124,62,13,43},{100,79,8,23}
            },
            {
                {0,0,114,116},{116,0,92,96},{211,0,76,79},{289,0,53,55},{218,82,33,33},{259,82,17,18}
            }
        }
    };
    public static int Snow_sprites[][]={
        {140,80,16,14},{156,80,12,10},{168,80,8,8}
    };
    public static int Ashes_sprites[][]={
        {176,80,16,14},{192,80,12,10},{204,80,6,8}
    };
    /**
     * Seven rows of four values, whose last two values are 40 and 40 in every row.
     */
    public static int Characters_coords[][]={
        {140,0,40,40},{180,0,40,40},{220,0,40,40},
        {140,40,40,40},{180,40,40,40},{220,40,40,40},
        {220,80,40,40}
    };
    /**
     * Three rows, the same count as the places from GAMEDATA_PLACE_FIRST to GAMEDATA_PLACE_THIRD.
     */
    public static int Podium_coords[][]={
        {72,2},{26,14},{118,24}
    };
}
