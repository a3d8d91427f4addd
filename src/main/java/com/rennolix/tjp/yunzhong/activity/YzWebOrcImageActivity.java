package com.rennolix.tjp.yunzhong.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.rennolix.tjp.R;
import com.rennolix.tjp.yunzhong.model.share.YzShareModel;

import cn.jiguang.junion.image.ImageLoader;

/**
 * Shows an image long-pressed on a web page: its "0" model's imgUrl, fetched in the background, or the
 * file at its path. A tap closes it.
 */
public class YzWebOrcImageActivity extends Activity {

    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yz_web_orc_image_activity);
        image = findViewById(R.id.orc_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final YzShareModel model = (YzShareModel) getIntent().getSerializableExtra("0");
        if (TextUtils.isEmpty(model.getImgUrl())) {
            image.setImageBitmap(BitmapFactory.decodeFile(model.getPath()));
            return;
        }
        ImageLoader.load(image, model.getImgUrl());
    }
}
