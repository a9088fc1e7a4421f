/*
 * Popup that presents a downloaded AppVersion and lets the user install it or postpone.
 * showVersion fills in the version and notes, focuses the update button and hides the later button
 * for a forced update. The update button opens the package file through FileOpener when the
 * version has a path. Both buttons clear BaseActivity.updateEnabled, either directly or through
 * dismiss, except that dismiss leaves a showing forced update open.
 */
package com.sydabex.tvshop.popup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.sydabex.tvshop.activity.BaseActivity;
import com.qualeria.base.bean.AppVersion;
import com.qualeria.base.popup.DelayDismissPopup;
import com.qualeria.base.stats.FileOpener;

import java.io.File;

public class UpdatePopup extends DelayDismissPopup implements View.OnClickListener {
    private AppVersion version;

    private TextView versionText;
    private TextView laterButton;
    private TextView updateButton;
    private TextView detailText;

    public UpdatePopup(ViewGroup parent) {
        super(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.window_update, null);
        setContentView(rootView);

        //升级版本号
        versionText = rootView.findViewById(R.id.tvVersion);
        //下次再说
        laterButton = rootView.findViewById(R.id.btnLater);
        //立即升级
        updateButton = rootView.findViewById(R.id.btnUpdate);
        //新版本说明
        detailText = rootView.findViewById(R.id.tvDetail);
        updateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

    }

    /**
     * Any exception while filling in or showing the popup is printed, and the popup is then closed
     * with the parent dismiss.
     */
    public void showVersion(AppVersion v) {
        //显示版本信息
        try {
            version = v;
            versionText.setText(StringDecryptor.decrypt("Ag==")+v.getVersion());
        detailText.setText(v.getDetail());

        updateButton.setFocusable(true);
        updateButton.requestFocus();
            if(v.isForce()){
                laterButton.setVisibility(View.GONE);
            }else{
                laterButton.setVisibility(View.VISIBLE);
            }
        super.showAtAnchor();
        }catch (Exception e){
            e.printStackTrace();
            try{
                super.dismiss();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Closes without touching updateEnabled or the forced-update rule.
     */
    public void dismissQuietly(){
        super.dismiss();
    }

    /**
     * While a forced update is showing, nothing happens here, so neither button can close it and
     * dismissQuietly is the way out. Otherwise updateEnabled is cleared and focus is released
     * before closing.
     */
    @Override
    public void dismiss() {
        if(!isShowing()){
            super.dismiss();
        }

        if(!isShowing() || version==null || !version.isForce()){
            BaseActivity.updateEnabled = false;

            laterButton.clearFocus();
            updateButton.clearFocus();
            super.dismiss();

        }
    }

    @Override
    public void onClick(View view) {
        if (updateButton == view) {
            //立即更新
            if(version!=null && !TextUtils.isEmpty(version.getPath())){
                FileOpener.openFile(getContext(),new File(version.getPath()));
            }
            dismiss();
        } else if (laterButton == view) {
            //下次再说
            BaseActivity.updateEnabled = false;
            dismiss();

        }
    }
}
