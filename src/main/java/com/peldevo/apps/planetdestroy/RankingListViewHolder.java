/*
 * Binds one User into a ranking row: bindToPost writes the name and score, picks a place icon from
 * the row position, then replaces it with a person icon when the row's user matches the name and
 * uid given to the constructor. Those two values stay fixed for the holder, so the same match is
 * tested on every rebind.
 */
package com.peldevo.apps.planetdestroy;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RankingListViewHolder extends RecyclerView.ViewHolder {

    private TextView usernameTextView;
    private TextView scoreTextView;
    private ImageView trophyImageView;
    /**
     * Matched, together with uid, against each bound user to single out one row.
     */
    private String currentUsername;
    private String uid;

    public RankingListViewHolder(@NonNull View itemView, String uid, String username) {
        super(itemView);

        this.uid = uid;
        currentUsername = username;

        usernameTextView = itemView.findViewById(R.id.usernameTextView);
        scoreTextView = itemView.findViewById(R.id.scoreTextView);
        trophyImageView = itemView.findViewById(R.id.trophyImageView);
    }

    /**
     * Positions 22, 23 and 24 get the third, second and first place icons; for example a user at
     * position 24 shows the first place icon unless its name and key match this holder, in which
     * case the person icon replaces it.
     */
    public void bindToPost(Context context, User user, int position) {
        usernameTextView.setText(user.username);
        scoreTextView.setText(String.valueOf(user.score));

        switch (position) {
            case 22:
                trophyImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_3rd_place));
                trophyImageView.setVisibility(View.VISIBLE);
                setTextColors(context, android.R.color.black);
                break;
            case 23:
                trophyImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_2nd_place));
                trophyImageView.setVisibility(View.VISIBLE);
                setTextColors(context, android.R.color.black);
                break;
            case 24:
                trophyImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_1st_place));
                trophyImageView.setVisibility(View.VISIBLE);
                setTextColors(context, android.R.color.black);
                break;
            default:
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                trophyImageView.setVisibility(View.INVISIBLE);
                setTextColors(context, android.R.color.black);
                break;
        }

        if (user.username != null) {
            // Runs after the switch so this match overrides any place icon set above.
            if (user.username.equals(currentUsername) && user.key.equals(uid)) {
                trophyImageView.setVisibility(View.VISIBLE);
                setTextColors(context, R.color.colorPrimary);
                trophyImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_person));
            } else if (position < 22) {
                trophyImageView.setVisibility(View.INVISIBLE);
                setTextColors(context, android.R.color.black);
            }
        }
    }

    /**
     * Only the score text takes the color; the username text is left unchanged.
     */
    private void setTextColors(Context context, @ColorRes int colorId) {
        scoreTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), colorId, null));
    }
}
