// The game's texts. TextBox texts break lines with "/n" and pages with "/p".
public final class GameStrings {

    public static final String[] titleMenuItems = { "继续游戏", "新游戏", "游戏图鉴", "设置", "帮助", "关于", "退出" };

    public static final String[] pauseMenuItems = { "继续游戏", "设置", "帮助", "退出游戏" };

    /**
     * [0] asks before a new game wipes the progress, [1] before the app ends.
     */
    public static final String[] confirmTexts = {
        "开始新游戏将清除所有的进度和记录，确定要重新开始吗？",
        "确定要退出游戏吗？" };

    public static final String[] screenTitles = { "游戏", "记录", "关于", "帮助", "设置" };

    /**
     * File name prefixes of each language's images and glyphs.
     */
    public static final String[] languageCodes = { "cn", "en", "fr", "de", "es" };

    /**
     * By grid position (row * 4 + column of GameData.gridTable); each row is one group of games.
     */
    public static final String[] gameNames = {
        "猴子摘果", "气球飞飞", "水果丰收", "花开朵朵",
        "星星点灯", "烟花绽放", "流星划过", "璀璨夜空",
        "小鸭游泳", "小鱼快跑", "鳄鱼来了", "鲨鱼出没",
        "企鹅滑冰", "冰块消消", "柱子跳跳", "礼物满满" };

    private static final String HOW_TO_PLAY = "/p目标会出现在上、下、左、右四个位置之一，按相同方向的键（2、8、4、6或方向键）击中它。"
            + "/n越快击中得分越高，按错或太慢都算失误。/p时间用完后按得分评定铜牌、银牌或金牌，进入前三名可以留下名字。";

    /**
     * By game id: [(id - 1) / 4][(id - 1) % 4].
     */
    public static final String[][] gameDescriptions = {
        { "森林里的花朵纷纷开放，快把盛开的花朵收集起来！" + HOW_TO_PLAY,
          "满天的星星和烟花，把整个夜空都点亮吧！" + HOW_TO_PLAY,
          "节日的烟花冲上天空，快让它们一朵朵绽放！" + HOW_TO_PLAY,
          "钟声响起，礼物从天而降，快把礼物一个个收好！" + HOW_TO_PLAY },
        { "凶猛的鳄鱼在河边探出头来，快把它赶回水里！" + HOW_TO_PLAY,
          "流星划过夜空，在它消失之前许下心愿吧！" + HOW_TO_PLAY,
          "冰块堆得高高的，快把它们一块块敲碎！" + HOW_TO_PLAY,
          "小企鹅在冰面上滑来滑去，快接住滑到身边的它！" + HOW_TO_PLAY },
        { "大海里有鲨鱼出没，快帮小伙伴们躲开它！" + HOW_TO_PLAY,
          "星星在夜空中一闪一闪，快把亮起的星星一颗颗点亮！" + HOW_TO_PLAY,
          "小猴子在树林里摘果子，快帮它把熟透的果子一个个摘下来！" + HOW_TO_PLAY,
          "小猴子带着彩色气球飞上天，快把飘过的气球一个个戳破！" + HOW_TO_PLAY },
        { "冰面上的柱子一根根升起，快帮企鹅跳到上面去！" + HOW_TO_PLAY,
          "小鱼在水草间穿梭，快把它们一条条捞起来！" + HOW_TO_PLAY,
          "果园大丰收，各种水果从树上掉下来，快把它们接住！" + HOW_TO_PLAY,
          "小鸭子在池塘里游来游去，快跟上它的脚步！" + HOW_TO_PLAY } };

    /**
     * The story of each of the eight stages.
     */
    public static final String[] storyTexts = {
        "森林里要举办一年一度的动物嘉年华了。/n小猴子第一个来到会场，它决定在每一个游戏里都拿到金牌。/p每个地点有两个小游戏，拿到足够的奖牌就能打开下一个地点。/n出发吧！",
        "小猴子来到了果园。/n树上挂满了香甜的果子，还有一串串彩色的气球。/p在这里拿到奖牌，通往星空广场的路就会打开。",
        "天黑了，星空广场上亮起了点点星光。/n小猴子抬头一看，满天都是眨着眼睛的星星。/p帮星星们都亮起来吧！",
        "广场上空升起了烟花。/n一朵、两朵、三朵……整个夜空都被点亮了。/p小猴子的奖牌越来越多，下一站是池塘。",
        "池塘边，小鸭子们正在比赛游泳。/n水里的小鱼也想来凑热闹。/p可是，听说河里住着一条大鳄鱼……",
        "大河里，鳄鱼和鲨鱼都探出了头。/n小猴子一点也不害怕。/p勇敢地穿过大河，前面就是冰雪王国了。",
        "冰雪王国里住着一群企鹅。/n它们在冰面上滑冰，在柱子上跳来跳去。/p和企鹅们一起玩吧！",
        "嘉年华的最后一站，礼物堆成了小山。/n钟声就要敲响了。/p拿到所有的金牌，成为嘉年华的大明星吧！" };

    /**
     * The pause message shown when the game is left or idle; the left soft key dismisses it.
     */
    public static final String pauseMessage = "游戏已暂停/n按左软键继续";

    public static final String moreGamesText = "更多精彩游戏，尽在游戏频道。是否现在访问？";

    public static final String soundPromptText = "是否开启声音？";

    public static final String introText = "欢迎来到动物嘉年华！/n在地图上用方向键选择地点，按确定键进入该地点的小游戏。"
            + "/n每个小游戏按得分评定铜牌、银牌和金牌。/p奖牌越多，能去的地点就越多。/n在游戏图鉴里可以查看每个游戏的前三名记录。"
            + "/p游戏中按右软键可以暂停，暂停菜单里可以调整设置、查看帮助或退出当前游戏。";

    public static final String aboutText = "动物嘉年华/n版本 1.0/p十六个小游戏，八个地点，/n等你来挑战。/p如有问题请联系游戏提供商客服。";

    public static final String disclaimerText = "欢迎使用本游戏。在使用本游戏之前，请您仔细阅读以下条款。/n"
            + "一、本游戏仅供个人娱乐使用，不得用于任何商业用途。/n"
            + "二、本游戏的激活需要联网，联网时产生的通信费用由运营商收取，与本游戏无关。/n"
            + "三、本游戏的完整版本需要付费激活，激活费用以激活提示为准，激活成功后再次进入游戏无需重复付费。/n"
            + "四、请勿对本游戏进行反向工程、修改或传播，否则由此产生的一切后果由使用者自行承担。/n"
            + "五、本游戏会在手机中保存游戏进度和设置，卸载游戏后这些数据将被删除。/n"
            + "六、因手机型号、网络状况等原因造成的游戏无法正常运行，游戏提供商不承担责任。/n"
            + "七、适度游戏益脑，沉迷游戏伤身，请合理安排时间，享受健康生活。/n"
            + "点击“确认”表示您已阅读并同意以上条款；点击“拒绝”将退出游戏。";

    public static final String quitConfirmText = "确定退出当前游戏吗？";

    public static final String yesText = "是";

    public static final String noText = "否";

    public static final String onLabel = "开";

    public static final String offLabel = "关";

    public static final String soundLabel = "声音";

    public static final String volumeLabel = "音量";
}
