/*
 * One class serves the doctor list, the doctor reviews and the consultation records. The three
 * consult counters are ints and most other fields are strings.
 */
package com.book.douziit.jinmoer.bean;

/**
 * 医生（DoctorList、DoctorInfo 的评价、ConsultationList 的咨询记录）
 */
public class DoctorBean {
    public int id;
    public String name;
    public String title;
    public String units;
    public String photo;
    public String good;
    public String intro;
    public int consultt;
    public int consultp;
    public int consultv;
    public String nickname;
    public String header;
    public String times;
}
