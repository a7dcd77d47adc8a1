package com.renvolio.vt.skzg.bean.qcloud;

/*主对象*/
public class MainData {

}
