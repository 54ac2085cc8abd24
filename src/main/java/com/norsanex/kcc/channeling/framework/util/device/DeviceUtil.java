package com.norsanex.kcc.channeling.framework.util.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeviceUtil {

    /***
     * 전화 걸기 다이얼로그
     * @param context
     * @param tel ( "tel:" 이 없으면 앞에 붙인다 )
     */
    public static void callWithDialog(Context context, String tel){
        String phoneNumber = tel;
        // Any string already containing "tel:" anywhere is left as is. The dial screen only fills
        // in the number; the user still has to place the call.
        if(!phoneNumber.contains("tel:")) phoneNumber = "tel:" + tel;
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        // NEW_TASK lets a non-Activity context, such as the application context, start the dialer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /***
     * 메일 보내기 바로 전달
     * @param context
     * @param mail 받는 사람 메일 주소
     */
    public static void mailTo(Context context, String mail){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + mail));

        try{
            // With no app handling mailto: this throws ActivityNotFoundException, which is only
            // logged, so the call silently does nothing.
            context.startActivity(intent); // 이메일 클라이언트 호출
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
