/*
 * Builds the request address of each server endpoint the app calls, as static strings of the form
 * base url + "/Name.aspx" + appid. The base comes from the system property "jinmoer.url", with a
 * default when the property is unset. appid supplies the query string, so every endpoint carries
 * the same app_id parameter. All values are computed once when the class is initialized. Every
 * field is public and non-final, so any code can reassign an individual endpoint afterwards.
 */
package com.book.douziit.jinmoer.utils;

/**
 * URL工具类
 */
public class URLConnection {
    /**
     * This is read once at class initialization. The fields below are plain static initializers,
     * so assigning a new value to url later leaves every endpoint string already built unchanged;
     * login, for example, keeps the old base. Static fields initialize in textual order, so url
     * and appid must stay declared above every endpoint that uses them. If they were moved below,
     * they would still be null at that point and the endpoints would begin with "null".
     */
    public static String url = System.getProperty("jinmoer.url", "http://api.example");
    /**
     * This starts with "?", so each endpoint already ends in a query string; for example, login is
     * url followed by "/Login.aspx" and then this value. Like url, changing it at run time leaves
     * the endpoint strings unchanged.
     */
    public static String appid = "?app_id=YOUR_APP_ID";

    // 登陆
    public static String login = url + "/Login.aspx" + appid;
    //注册
    public static String Reg = url + "/Reg.aspx" + appid;
    // 个人中心
    public static String personInfo = url + "/GetConstant.aspx" + appid;
    // 编辑用户基本信息
    public static String EditBaseInfo = url + "/EditBaseInfo.aspx" + appid;
    // 编辑个人信息
    public static String EditPersonInfo = url + "/EditPersonInfo.aspx" + appid;
    //血糖测量数据保存 Json
    public static String sugarSave = url + "/SugarSave.aspx" + appid;
    //体重测量数据保存 Json
    public static String weightSave = url + "/WeightSave.aspx" + appid;
    //血红蛋白测量数据保存 Json
    public static String cruorinSave = url + "/CruorinSave.aspx" + appid;
    // 血糖历史时间轴
    public static String sugarHistory = url + "/SugarHistory.aspx" + appid;
    // 体重历史时间轴
    public static String weightHistory = url + "/WeightHistory.aspx" + appid;
    // 血红蛋白历史时间轴
    public static String cruorinHistory = url + "/CruorinHistory.aspx" + appid;
    //运动页面运动项目列表
    public static String SportListItem = url + "/SportListItem.aspx" + appid;
    //运动日记按日查询
    public static String SportHistoryDay = url + "/SportHistoryDay.aspx" + appid;
    //运动日记按月查询
    public static String SportHistory = url + "/SportHistory.aspx" + appid;
    //运动日记按全部查询
    public static String SportHistoryAll = url + "/SportHistoryAll.aspx" + appid;
    //运动过程数据保存
    public static String SportSave = url + "/SportSave.aspx" + appid;
    //测量数据保存 -- 血压
    public static String BpSave = url + "/BpSave.aspx" + appid;
    //血压历史
    public static String BpHistory = url + "/BpHistory.aspx" + appid;
    // 药品过程保存
    public static String DrugSave = url + "/DrugSave.aspx" + appid;
    //我的药箱-药品列表
    public static String DrugListItem = url + "/DrugListItem.aspx" + appid;
    //用药提醒中药列表
    public static String DrugListUsedflag = url + "/DrugListUsedflag.aspx" + appid;
    //药品历史
    public static String DrugListRecord = url + "/DrugListRecord.aspx" + appid;
    //用药设置
    public static String DrugSetItem = url + "/DrugSetItem.aspx" + appid;
    //删除用药提醒
    public static String DrugDelRemind = url + "/DrugDelRemind.aspx" + appid;
    //删除用药记录
    public static String DrugDelRecord = url + "/DrugDelRecord.aspx" + appid;
    //修改我的药品状态
    public static String DrugUpdateUsedflag = url + "/DrugUpdateUsedflag.aspx" + appid;
    //饮食过程保存
    public static String FoodSave = url + "/FoodSave.aspx" + appid;
    //饮食数据记录查询
    public static String FoodListdatail = url + "/FoodListdatail.aspx" + appid;
    // （饮食）饮食筛选条件
    public static String FoodListclass = url + "/FoodListclass.aspx" + appid;
    //（饮食）星期
    public static String FoodListinfo = url + "/FoodListinfo.aspx" + appid;
    // （饮食）查询血糖
    public static String FoodHistory = url + "/FoodHistory.aspx" + appid;
    //退出登陆
    public static String loginOut = url + "/LoginOut.aspx" + appid;

    //获取下拉列表框内容的接口
    public static String getContact = url + "/ListConstant.aspx" + appid;
    //获取广告内容的接口
    public static String advertiseList = url + "/AdvertiseList.aspx" + appid;
    // 头条新闻列表的接口
    public static String newsList = url + "/NewsList.aspx" + appid;
    //新闻详情的接口
    public static String newsDetail = url + "/NewsDetail.aspx" + appid;
    //通知消息列表的接口
    public static String NoticeList = url + "/NoticeList.aspx" + appid;
    //通知消息详情的接口
    public static String NoticeDetail = url + "/NoticeDetail.aspx" + appid;
    //其它列表的接口
    public static String ListDetail = url + "/ListDetail.aspx" + appid;
    //血脂历史保存 Json
    public static String BloodfatSave = url + "/BloodfatSave.aspx" + appid;
    //头像上传保存 Json
    public static String UpdatePersonHeader = url + "/UpdatePersonHeader.aspx" + appid;
    //个人信息查询 Json
    public static String GetInfo = url + "/GetInfo.aspx" + appid;
    //生活习惯保存
    public static String GuestbookSave = url + "/GuestbookSave.aspx" + appid;
    // 可能想知道
    public static String AppTuiJian = url + "/ListApp.aspx" + appid;
    //获取关联测评
    public static String GetAssess = url + "/GetAssess.aspx" + appid;
    //忘记密码：验证码发送 json
    public static String SendCode = url + "/VerificationSend.aspx" + appid;
    //找回密码：重设密码信息保存 json
    public static String QrCode = url + "/VerificationConfirm.aspx" + appid;
    //修改密码：验证码发送 json
    public static String SendCodeChange = url + "/VerificationSend0.aspx" + appid;
    //忘记密码/修改密码：重设密码信息保存-修改密码 json
    public static String PasswordEdit0 = url + "/PasswordEdit0.aspx" + appid;
    //获取软件的版本所对应的api接口
    public static String GetVersion = url + "/GetVersion.aspx" + appid;
    //运动项目记录删除 json
    public static String SportDel = url + "/SportDel.aspx" + appid;
    //备忘录查询 json
    public static String RemarkHistory = url + "/RemarkHistory.aspx" + appid;
    //备忘录保存 Json
    public static String RemarkSave = url + "/RemarkSave.aspx" + appid;
    //备忘录更新 Json
    public static String RemarkUpdate = url + "/RemarkUpdate.aspx" + appid;
    //备忘录删除 Json
    public static String RemarkDel = url + "/RemarkDel.aspx" + appid;

// []------------------------社区列表接口----------------------[]

    // 栏目列表接口
    public static String CommunityColumn = url + "/CommunityColumn.aspx" + appid;
    // 栏目详情接口
    public static String CommunityColumnInfo = url + "/CommunityColumnInfo.aspx" + appid;
    //圈子列表接口
    public static String CommunityUser = url + "/CommunityUser.aspx" + appid;
    // 加入接口
    public static String CommunityUserJoin = url + "/CommunityUserJoin.aspx" + appid;
    // 退出接口
    public static String CommunityUserOut = url + "/CommunityUserOut.aspx" + appid;
    //获取城市json中的数据
    public static String GetArea = url + "/GetArea.aspx" + appid;
    //社区：帖子图片上传保存
    public static String CommunityArticlePhotoUpload = url + "/CommunityArticlePhotoUpload.aspx" + appid;
    // 咨询 : 文件上传
    public static String ConsultationPhotoUpload = url + "/ConsultationPhotoUpload.aspx" + appid;
    // 帖子 : 帖子保存/修改
    public static String CommunityArticleSave = url + "/CommunityArticleSave.aspx" + appid;
    // 栏目精华帖子 :分页
    public static String CommunityArticle = url + "/CommunityArticle.aspx" + appid;
    // 栏目轮播新闻列表：首页幻灯片
    public static String CommunityArticleEssence = url + "/CommunityArticleEssence.aspx" + appid;
    // 栏目帖子用户列表: 参加人数
    public static String CommunityUserAll = url + "/CommunityUserAll.aspx" + appid;
    // 评论保存
    public static String CommunityDiscussSave = url + "/CommunityDiscussSave.aspx" + appid;
    // 评论查询
    public static String CommunityEvaluate = url + "/CommunityEvaluate.aspx" + appid;
    // 栏目简介
    public static String CommunityArticleIntro = url + "/CommunityArticleIntro.aspx" + appid;
    //栏目推荐文章
    public static String CommunityArticleGroom = url + "/CommunityArticleGroom.aspx" + appid;
    //患者信息保存 患者信息
    public static String PatientGuestbookSave = url + "/PatientGuestbookSave.aspx" + appid;
    //咨询保存
    public static String ConsultationSave = url + "/ConsultationSave.aspx" + appid;
    //医生列表
    public static String DoctorList = url + "/DoctorList.aspx" + appid;
    //医生详情
    public static String DoctorInfo = url + "/DoctorInfo.aspx" + appid;
    //关注医生保存
    public static String DoctorPatientSave = url + "/DoctorPatientSave.aspx" + appid;
    //取消关注
    public static String DoctorPatientDelete = url + "/DoctorPatientDelete.aspx" + appid;
    //我的咨询记录
    public static String ConsultationList = url + "/ConsultationList.aspx" + appid;
    //患者过往病史
    public static String PatientGuestbookList = url + "/PatientGuestbookList.aspx" + appid;
}
