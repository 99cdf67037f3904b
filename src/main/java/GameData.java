/**
 * Static final constants and lookup tables with no methods or state of their own, so nothing here
 * needs an order of calls. The byte codes and state, level, mode, direction and side values are
 * plain numbers, and several groups reuse the same values. The frame table and the sprite name
 * list both hold 51 entries, so each sprite name lines up with one frame index by position. Most
 * position, price and score tables have 16 entries or rows, and two numbered tables are laid out
 * in a fixed order that the comments below trace. The punctuation rows line up with BitmapFont's
 * symbol glyph frames.
 */
public final class GameData 
{
    // Shared game constants and data tables
    
    public static final byte CODE_NEG_2 = -2;
    public static final byte CODE_NEG_3 = -3;
    public static final byte CODE_NEG_4 = -4;
    public static final byte CODE_NEG_5 = -5;
    public static final byte CODE_NEG_6 = -6;
    public static final byte CODE_NEG_7 = -7;
    public static final byte CODE_NEG_8 = -8;
    public static final byte CODE_NEG_9 = -9;
    public static final byte CODE_NEG_11 = -11;
    public static final byte CODE_NEG_13 = -13;
    public static final byte CODE_NEG_14 = -14;
    public static final byte CODE_NEG_15 = -15;
    public static final byte CODE_NEG_16 = -16;
    public static final byte CODE_NEG_17 = -17;
    public static final byte CODE_NEG_18 = -18;
    public static final byte CODE_NEG_19 = -19;
    public static final byte CODE_NEG_20 = -20;
    public static final byte CODE_NEG_23 = -23;
    public static final byte CODE_NEG_21 = -21;
    public static final byte CODE_NEG_22 = -22;
    public static final byte CODE_NEG_24 = -24;
    public static final byte CODE_NEG_1 = -1;
    public static final byte CODE_0 = 0;
    public static final byte CODE_1 = 1;
    public static final byte CODE_2 = 2;

    /**
     * The nine state values run 0 to 8 without gaps, overlapping CODE_0 to CODE_2 and the level,
     * kind, flag and side values.
     */
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_PAUSED = 2;
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;
    public static final byte STATE_5 = 5;
    public static final byte STATE_6 = 6;
    public static final byte STATE_7 = 7;
    public static final byte STATE_8 = 8;
    
    public static final byte CODE_42 = 42;
    
    public static final byte CODE_45 = 45;
    public static final byte CODE_46 = 46;
    public static final byte CODE_47 = 47;
    public static final byte CODE_48 = 48;
    public static final byte CODE_49 = 49;
    public static final byte CODE_50 = 50;
    public static final byte CODE_51 = 51;
    public static final byte CODE_52 = 52;
    public static final byte CODE_53 = 53;
    public static final byte CODE_54 = 54;
    public static final byte CODE_55 = 55;
    
    public static final byte CODE_56 = 56;
    public static final byte CODE_57 = 57;
    public static final byte CODE_58 = 58;

    public static final byte CODE_59 = 59;
    public static final byte CODE_60 = 60 ;
    public static final byte CODE_61 = 61;
    public static final byte CODE_62 = 62;
    public static final byte CODE_63 = 63;
    public static final byte CODE_64 = 64;
    public static final byte CODE_65 = 65;
    public static final byte CODE_66 =  66;
    
    
    public static final byte LEVEL_2 = 2;
    public static final byte LEVEL_4 = 4;
    public static final byte LEVEL_6 = 6;
    public static final byte LEVEL_8 = 8;
    public static final byte LEVEL_10 = 10;
    
    
   
     
    public static final byte KIND_3 = 3;

    public static final byte KIND_5 = 5;
    public static final byte KIND_5B = 5;
    
    
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_0 = 0;
    
    
    /**
     * Direction values run 0 to 2 and side values 0 to 5, both consecutive from zero.
     */
    public static final byte DIR_0 = 0;
    public static final byte DIR_1 = 1;
    public static final byte DIR_2 =2;
    
    public static final byte SIDE_0 = 0;
    public static final byte SIDE_1  =1;
    public static final byte SIDE_2=2;
    public static final byte SIDE_3 = 3;
    public static final byte SIDE_4 =4;
    public static final byte SIDE_5=5;
    
    
    
    //Frame index table
    public static final short[] frameIndexes =
    {0, 1, 2,
    3, 4, 5,
    6, 7, 8,
    9, 10, 11,
    12, 13, 14,
    15, 16, 17,
    18, 19, 20,
    
    21,29,30,
    31,32,33,
    
    62, 34, 35,
    
    36,
    42,43,44,
    45,46,47,
    48,49,50,
    51,52,53,
    54,55,56,
    57,58,59,
    60,61
}; 
    //Sprite resource names
    public final static String[] spriteNames = {
        "houzi",
        "qiqiu1",
        "qiqiu2",
        "texiao1",
        "sprite_shuiguo1",
        "sprite_shuiguo2",
        "sprite_shuiguo3",
        "sprite_shuiguo4",
        "sprite_shuiguo5",
        "sprite_shuiguo6",
        "sprite_huaduo",
        "sprite_yezi",
        
        "texiao2",
        "texiao3",
        
        "sprite_xingxing1",
        "texiao_yanhuo1",

        
        "sprite_xingxing2",
        "texiao_yanhuo2",

        "sprite_xingxing3",
        "texiao_yanhuo3",    
        "sprite_xingxing4",
        "texiao_yanhuo4",
        
        "yazi_youyong",
        "xiaoyu1",
        "xiaoyu2",
        "xiaoyu3",
        "eyu",
        "shayu",
        "shirenyu1",
        "shirenyu2",
        "yazi_fei",
        "houzi_tiao",
        "sprite_yezi2",
        
        "texiao8",
        
        
       "ban",
       "qie",
       "bingkuai1",
       "bingkuai2",
       "bingkuai3",
       
       "qie_pao",
       "zhuzi1",
       "zhuzi2",
       "zhuzi3",
       "zhuzi4",
       "zhuzi5",
       "qie_move",
       
       "liwu1",
       "liwu2",
       "liwu3",
       "zhong",
       "liwu4"
       
       
    };    
        
        
        
        
        /**
         * 16 entries, the same count as walkerPositions and as the rows of priceTable and medalScores.
         */
        public final static short[] locationImagePositions = {28,77,23,126,16,170,52,221,92,165,154,176,139,119,103,44};
        
        /**
         * Values run from 57 to 258, so this table is a short array rather than a byte one, whose
         * range stops at 127.
         */
        public final static short [] walkerPositions = {57,120,105,162,76,213,121,258,138,212,182,206,171,160,159,116};
        
        /**
         * 28 values in total: a leading pair, six groups of four, and a closing pair; several
         * exceed 127, such as 184 and 229, so short is needed here too.
         */
        public final static short[] revealAreas = {50, 139,
                                    67,31,27,184,
                                    50,39,76,229,
                                    64,28,109,185,
                                    44,39,161,179,
                                    40,34,148,134,
                                    50,35,119,81,
                                    56,43};
         
    /**
     * Eight rows of four, each entry between 0 and 8; the trailing comments mark each row's
     * position in the array.
     */
    public final static byte[][] layoutTable ={
                                        {0,8,2,0},//[0]
                                        {1,7,3,0},//[1]
                                        {2,5,4,0},//[2]
                                        {5,0,0,3},//[3]
                                        {2,6,4,3},//[4]
                                        {7,0,0,5},//[5]
                                        {8,0,6,2},//[6]
                                        {0,0,7,1}//[7]    
    };
    
    /**
     * The 4 by 4 grid holds each number from 1 to 16 exactly once, e.g. 11, 12, 15, 1 in the first
     * row, so it can map a grid cell to one of the 16 rows of the 16-entry tables (after
     * subtracting one for a zero-based index).
     */
    public final static byte[][] gridTable = {{11,12,15,1},{10,3,6,2},{16,14,5,9},{8,7,13,4}};
    
    
    /**
     * The third column climbs by 2 from 2 to 14 over the first seven rows, and the other two
     * columns repeat it with a lag: column 1 of row r equals column 2 of row r-2, and column 0
     * equals column 2 of row r-4, or 0 when that row does not exist. For example, row 6 is
     * {6,10,14}, taking 6 from row 2 and 10 from row 4. The eighth row is all zeros.
     */
    public final static byte[][] stageRequirements = {{0,0,2},
                                       {0,0,4},
                                       {0,2,6},
                                       {0,4,8},
                                       {2,6,10},
                                       {4,8,12},
                                       {6,10,14},
                                       {0,0,0},
    };
    
    /**
     * 16 rows of four, every row strictly falling from left to right, with the largest value 5000
     * well inside short range; the row {2500,1000,250,30} appears six times, at rows 3, 8, 11, 12,
     * 14 and 15.
     */
    public final static short[][] priceTable = { {5000,2500,500,100},
                                     {2000,1000,300,100},
                                     {3000,1200,300,60},
                                     {2500,1000,250,30},
                                     {4000,1200,400,100},
                                     {4500,2000,1000,300},
                                     {3000,1500,600,60},//6
                                     {5000,2000,800,30},
                                     {2500,1000,250,30},
                                     {3000,1200,300,50},
                                     {4500,2300,1000,500},
                                     
                                     {2500,1000,250,30},
                                     {2500,1000,250,30},
                                      {4500,2300,900,450},
                                      {2500,1000,250,30},
                                      {2500,1000,250,30}};
    
    /**
     * 16 rows of three, each strictly falling from left to right, so any value at least the first
     * entry of a row is also at least the other two; for row 6, a value of 5000 passes all of
     * 5000, 4000 and 3000, while 3500 passes only the last.
     */
    public final static short[][] medalScores = {  {3000,2000,1500},
                                                 {3500,2500,1500},
                                                 {3000,2000,1000},
                                                 {2500,2000,1500},
                                                 {4000,3000,1500},
                                                 {4000,3000,2000},
                                                 {5000,4000,3000},
                                                 {4000,3000,1500},
                                                 {2500,2000,1000},
                                                 {3000,2000,1000},
                                                 {3000,2500,2000},
                                                 {3500,3000,2000},
                                                 {2000,1500,1000},
                                                 {3000,2000,1000},
                                                 {1500,1000,500},
                                                 {2500,2000,1000}};
    
    
    public final static String[] emptyNames = {""};
    
    public final static int OPTION_0=0;
    public final static int OPTION_1=1;
    //Symbol character sets
    
    public final static char[][] punctuationSets = {
        {'.',',','/','?','!','@','[',']',':','$','-',';'},
        {'.',',','/','?','!','@','[',']',':','$','-',';','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd'},
        {'.',',','/','?','!','@','[',']',':','$','-',';','#','&','<','>','%','|','*','~','='},
        {'.',',','/','?','!','@','[',']',':','$','-',';','\ufffd','#','&','\ufffd','<','\ufffd','>','\ufffd','%','|','*','~','\ufffd','\ufffd','=','_'},
        {'.',',','/','?','!','@','[',']',':','$','-',';','\ufffd','&','\ufffd','#','\ufffd','<','\'','>'}
    };
    
    /**
     * Rows 1 to 4 are the rows of punctuationSets with the 12 shared symbols removed, giving 12,
     * 9, 16 and 8 entries; row 0, whose punctuationSets row has nothing beyond those 12, holds a
     * single entry instead. These lengths match BitmapFont.frameOffsetsWide for languages 1 to 4.
     * With its default symbolBase of 36 and the wide set of 48 shared frames, each punctuationSets
     * row k therefore has as many characters as symbol frames loaded for language k. For k = 3,
     * that is 12 + 16 = 28 characters for frames 36 to 63. If a row is passed to setSymbols, a
     * character's position in it is its offset from symbolBase.
     */
    public final static char[][] punctuationSetsAlt = {{'\ufffd'},
    {'\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd','\ufffd'},
    {'#','&','<','>','%','|','*','~','='},
    {'\ufffd','#','&','\ufffd','<','\ufffd','>','\ufffd','%','|','*','~','\ufffd','\ufffd','=','_'},
    {'\ufffd','&','\ufffd','#','\ufffd','<','\'','>'}};
}
