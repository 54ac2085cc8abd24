package com.norsanex.kcc.channeling.framework.util.date;

public class DateUtil {

    /*10 미만의 값은 앞에 0을 붙여 두 자리로 만든다*/
    public static String dateFormat(int value){
        String strTemp = "";
        // Negative numbers also take this branch, so -5 yields "0-5"; 7 yields "07", 12 yields
        // "12".
        if(10 > value){
            strTemp = "0"+value;
        }else{
            strTemp = ""+value;
        }
        return strTemp;
    }
}
