/*
 * Builds a read-only profile screen from the User returned by
 * ProjectApplication.context().getUser_2(). It sets the title, loads the user's photo from the
 * server into a circular image view, and fills the name and mobile fields. onCreate inflates the
 * layout before initData, so every findViewById lookup finds its view. The title bar back arrow is
 * wired to onClick, which finishes the activity.
 */
package com.telnonor.drugcontrol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonor.drugcontrol.Constant;
import com.telnonor.drugcontrol.ProjectApplication;
import com.telnonor.drugcontrol.R;
import com.telnonor.drugcontrol.util.ImageUtil;
import com.telnonor.drugcontrol.view.CircleImageView;
import com.telnonor.drugcontrol.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息界面
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initData();
    }

    private void initData() {
        DisplayImageOptions options = ImageUtil.initDisplayImageOptions(R.mipmap.mine_icon,50);
        TextView infoName;
        TextView infoPhone;
        TextView infoAddress;
        TextView infoDepartment;
        CircleImageView mineImg;
        ((TextView) findViewById(R.id.titleBarText)).setText("个人信息");
        // The user is dereferenced without a null check, so a user must already be stored in the
        // application before this screen opens.
        User user = ProjectApplication.context().getUser_2();

        ((ImageView) findViewById(R.id.titleBarBack)).setOnClickListener(this);
        mineImg = (CircleImageView) findViewById(R.id.mineImg);
        // The photo URL is the server base, then userfiles/, then the user's photo value; a photo
        // value of a.jpg gives THE_SERVER_URL + userfiles/a.jpg.
        ImageLoader.getInstance().displayImage(Constant.THE_SERVER_URL + "userfiles/"+user.getPhoto(), mineImg, options);
        infoName = (TextView) findViewById(R.id.infoName);
        infoName.setText(user.getName());
        infoPhone = (TextView) findViewById(R.id.infoPhone);
        infoPhone.setText(user.getMobile());
        infoAddress = (TextView) findViewById(R.id.infoAddress);
        infoDepartment = (TextView) findViewById(R.id.infoDepartment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleBarBack:
                finish();
                break;
        }
    }
}
