/*
 * The hanzi -> pinyin table of the TinyPinyin stand-in (see Pinyin): about a thousand common characters (those of
 * the app's texts plus common surname and given-name characters), one reading each, written for this project.
 * Format: a pinyin syllable in capitals followed by the characters read so, then the next syllable.
 */
package com.github.promeg.pinyinhelper;

final class PinyinTable {

    private PinyinTable() {
    }

    /**
     * Unlike TinyPinyin, whose tables give a reading for every character from U+4E00 to U+9FA5, a
     * character in that range that is missing here is returned unchanged by Pinyin.toPinyin.
     */
    static final String DATA = ""
            + "A阿啊AI爱艾哎矮碍AN安按案岸暗AO奥敖傲BA八吧巴把爸拔BAI白百败柏拜摆BAN办半版般搬班板伴BANG帮绑邦棒BAO保包宝报抱鲍薄"
            + "BEI备北被贝杯背倍BEN本奔BENG蚌BI比必笔毕碧闭币BIAN边便变卞编遍BIAO标表彪BIE别BIN彬斌宾滨BING并病冰兵炳饼"
            + "BO拨播波博伯泊勃BU不部步布补卜埠CAI才蔡彩菜材财采CAN参餐残灿CANG仓苍CAO曹草操CE册测策侧CEN岑CENG层CHA查茶差察插"
            + "CHAI柴CHAN产禅蝉CHANG长常昌场唱畅CHAO超朝潮炒CHE车彻CHEN陈晨辰沉臣CHENG成程称承城诚呈乘CHI持池迟吃尺赤驰"
            + "CHONG冲崇充CHOU抽CHU出处除初楚储褚础CHUAN传川船穿CHUANG创床窗CHUI吹垂CHUN春纯淳CI次此词慈瓷CONG从聪丛葱"
            + "CUI崔翠CUN存村CUO错DA大达答打DAI待代带戴袋DAN单蛋丹但担淡DANG当档党DAO到岛道刀导DE的德得DENG等登邓灯"
            + "DI地低递第帝迪弟底DIAN点电典店殿DIAO刁调DING定订丁顶鼎DONG动东冬董栋DOU都斗窦DU度读杜独DUAN段短断端DUI对队"
            + "DUN顿敦DUO多朵E额俄娥鹅ER二而儿尔FA发法FAN反返范樊凡繁饭番FANG方放肪房芳防FEI费飞非菲FEN分芬份FENG峰冯丰风凤封锋"
            + "FOU否FU付服复负附符腹福富傅府夫GAI改该盖GAN甘干感GANG刚钢港GAO高告郜GE个格葛歌哥GEI给GEN根GENG更耿"
            + "GONG公工功宫龚巩GOU购苟GU估古谷顾固GUAN关管官观GUANG光广GUI规贵桂归GUO过郭国果HAI还海HAN含韩涵寒汉"
            + "HAO号好豪郝浩昊HE合何和贺河荷HEN很HENG恒衡HONG红宏鸿洪虹HOU后侯厚HU户胡湖虎护HUA化话滑华花HUAI坏怀"
            + "HUAN患欢环换HUANG黄皇HUI会回辉慧惠HUO或活获霍火JI击及机积疾计记级吉纪季姬基济继集极JIA加价佳家贾嘉甲"
            + "JIAN件健建监简荐见间剑坚JIANG将降江姜蒋JIAO交角焦教JIE介接结解杰洁姐JIN今金靳进近锦晋JING经敬景静晶京精井JIONG炯"
            + "JIU九久JU具据局举菊JUAN娟JUN均军君俊KA卡KAI开凯KAN看KANG康KE克可客柯科KONG控空孔KOU口寇KUAI快"
            + "KUANG况KUI馈KUN坤LAN蓝兰LANG郎LE了乐LEI类雷蕾磊LENG冷LI力历例理李黎立丽利莉礼LIAN联连莲LIANG两量梁亮良"
            + "LIAO料疗廖LIE列LIN林琳霖麟LING凌玲灵铃LIU六留刘柳LONG龙隆LOU娄楼LU录路陆卢鲁芦禄露LV吕律旅绿LUAN栾"
            + "LUO络罗骆MA吗码马麻MAI买麦MAN满曼MAO毛茂MEI没美梅MEN们门MENG孟蒙梦MI密米MIAN面MIAO描苗缪妙MIN敏闵民"
            + "MING名明MO摩默莫MOU牟MU目母穆木NA娜NAI耐NAN男南楠NAO闹NEI内NENG能NI昵倪妮NIAN年NIAO尿NIE聂NIN您"
            + "NING宁NIU牛NONG农NV女O哦OU欧PAN潘PANG庞PEI裴佩PENG彭鹏PI皮PIAN片骗PIN品频PING评平萍PU蒲"
            + "QI启器期起齐戚祁琪奇QIAN千前钱倩QIANG强QIAO乔QIN秦覃琴勤QING情请轻青清庆QIONG琼QIU求邱秋仇QU屈区取曲瞿"
            + "QUAN全权圈QUE确RAN冉RAO饶RE热REN人任认仁RI日RONG容荣蓉RU入如RUAN阮RUI瑞睿RUO若SAN三SANG桑SAO扫"
            + "SHA沙SHAN删山珊SHANG上商尚SHAO少稍邵SHE设摄佘SHEN身申沈深SHENG生盛胜"
            + "SHI十史失始室式时是示视识试食石施师诗世市士SHOU手收寿SHU属数束输舒书淑SHUANG双SHUI水睡SHUO说SI四司思SONG松送宋"
            + "SOU搜SU素苏SUI隋SUN损孙SUO所索TA他TAI台太TAN碳谈谭TANG糖唐汤TAO陶涛TENG滕TI体提题TIAN填添田天"
            + "TIAO条TIE帖TING听婷TONG统通童佟TU图涂TUI推退WAN完晚万婉WANG忘王网汪WEI为位围未伟魏韦卫玮WEN文温问WENG翁"
            + "WO我WU五午务无物误吴武伍邬巫XI吸息析系细席喜XIA下夏霞厦XIAN先现线闲限鲜县XIANG详项向祥香湘翔XIAO小消肖晓孝XIE写协谢"
            + "XIN信心新欣鑫辛XING型形性行醒邢星兴XIONG熊雄XIU休修秀XU序许徐旭XUAN选轩萱宣XUE学血薛雪XUN寻讯询YA压牙雅"
            + "YAN闫烟言验严颜燕艳晏妍彦YANG杨阳洋YAO腰药要姚YE叶业YI一义以仪医已异意议胰易怡毅YIN音饮尹殷银YING应英颖莹YONG用勇永"
            + "YOU有由游尤友YU于语余俞虞喻玉宇雨禺YUAN元员远袁苑YUE月约阅岳YUN运云ZA杂ZAI在再载ZAN暂ZANG臧ZAO早ZE择责泽"
            + "ZENG增曾ZHAI翟ZHAN詹展ZHANG张章ZHAO找照赵ZHE这者ZHEN诊针甄珍真ZHENG正症证郑ZHI址值止治支知置职脂至质志智"
            + "ZHONG中种终钟重忠仲ZHOU周ZHU主住注朱祝ZHUAN专ZHUANG状装庄ZHUN准ZHUO卓ZI咨子字自资梓紫ZONG宗ZOU邹"
            + "ZU族组ZUI最ZUO左";
}
