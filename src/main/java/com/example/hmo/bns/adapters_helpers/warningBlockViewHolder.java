/*
 * Binds a warning banner row in the news feed. binder picks one of two warningBlock definitions
 * from the item's warning block type, copies its title, description and background color into the
 * row, and shows either a complete button or a login button. Complete records the display through
 * Tools, opens the profile details screen and removes the row through NewsAdapter. Login opens
 * sign-up, tagged as coming from the warning block.
 */
package com.example.hmo.bns.adapters_helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.Profile_Details_Activity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.adapters.NewsAdapter;
import com.example.hmo.bns.bnsingup.SignUpActivity;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.warningBlock;
import com.example.hmo.bns.tools.Tools;

public class warningBlockViewHolder extends RecyclerView.ViewHolder {

    public TextView title,description;
    public RelativeLayout cview;
    public Button btn_complete,btn_login;

    public warningBlockViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
        cview = view.findViewById(R.id.cview);
        btn_complete = view.findViewById(R.id.btn_complete);
        btn_login = view.findViewById(R.id.btn_login);
    }

    public static void binder(final NewsAdapter newsAdapter, RecyclerView.ViewHolder holder, News data, final int position, int listSize){
        final warningBlockViewHolder viewHolder = (warningBlockViewHolder) holder;

        // When Tools reports that the current user can't react, the row's container is hidden, but
        // the block is still bound below.
        if(!Tools.canreact(newsAdapter.context)){
            //you can't react
            viewHolder.cview.setVisibility(View.GONE);
        }

        //define warning block
        int typeBlock = data.getWarningblocktype();
        // Left null only if neither branch assigns it; the per-field catches below cover a null
        // definition.
        warningBlock block = null;

        // Any type other than 1 falls back to block 2 and hides the complete button; type 1 shows
        // it again on a recycled row.
        if(typeBlock == 1){
            block = warningBlock.getWarningBlock(1,newsAdapter.context);
            viewHolder.btn_login.setVisibility(View.GONE);
            viewHolder.btn_complete.setVisibility(View.VISIBLE);
        }else {
            block = warningBlock.getWarningBlock(2,newsAdapter.context);
            viewHolder.btn_login.setVisibility(View.VISIBLE);
            viewHolder.btn_complete.setVisibility(View.GONE);
        }

        // Each setter has its own catch, so a null block or a missing value skips only that one
        // field.
        try {
            viewHolder.title.setText(block.getTitle());
        } catch (Exception e) {}

        try {
            viewHolder.description.setText(block.getDescription());
        } catch (Exception e) {}

        try {
            viewHolder.cview.setBackgroundColor(block.getColor());
        } catch (Exception e) {}

        // On click, the display is recorded before the screen opens. The row at the position
        // captured when this row was bound is then removed, even if the launch fails, because the
        // launch has its own catch.
        viewHolder.btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.displaywarningblock(newsAdapter.context);
                try {
                    Intent intent = new Intent(newsAdapter.context, Profile_Details_Activity.class);
                    newsAdapter.context.startActivity(intent);
                    ((Activity) newsAdapter.context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                } catch (Exception e2) {}

                //remove warning block
                newsAdapter.removerow(position);
            }
        });

        viewHolder.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(newsAdapter.context, SignUpActivity.class);
                    // The extra fromActivity set to "warningblock" goes with the sign-up screen; a
                    // failed start is ignored.
                    intent.putExtra("fromActivity", "warningblock");
                    newsAdapter.context.startActivity(intent);
                    ((Activity) newsAdapter.context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
                } catch (Exception e) {}
            }
        });
    }

}
