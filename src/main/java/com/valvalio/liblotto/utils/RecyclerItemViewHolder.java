package com.valvalio.liblotto.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A results card. Each row has a date, ball views, and optional bonus, next-draw and prize views:
 * a value that is set shows, a null or empty one hides its view.
 */
public abstract class RecyclerItemViewHolder extends RecyclerView.ViewHolder {
    protected Resources resources;

    public RecyclerItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The TextViews named by an array resource of ids.
     */
    public static TextView[] getIds(int arrayId, View itemView, Resources res) {
        TypedArray ids = res.obtainTypedArray(arrayId);
        TextView[] views = new TextView[ids.length()];
        for (int i = 0; i < views.length; i++) {
            views[i] = itemView.findViewById(ids.getResourceId(i, 0));
        }
        ids.recycle();
        return views;
    }

    private static void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    protected void hide_balls(TextView[] balls) {
        for (TextView ball : balls) {
            ball.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a row, its date placed below the view with the id belowId.
     */
    protected void populateRow(String gameName, int belowId, TextView dateView, String date,
                               TextView[] balls, String results, TextView bonusView, String bonus,
                               TextView nextView, String next, TextView prizeView, String prize) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, belowId);
        dateView.setLayoutParams(params);
        populateRow(gameName, dateView, date, balls, results, bonusView, bonus, nextView, next, prizeView, prize);
    }

    /**
     * One ball view per number in results; numbers beyond the row's ball views are not shown.
     */
    protected void populateRow(String gameName, TextView dateView, String date, TextView[] balls,
                               String results, TextView bonusView, String bonus, TextView nextView,
                               String next, TextView prizeView, String prize) {
        showText(dateView, date);
        String[] numbers = results == null ? new String[0] : results.split(" ");
        for (int i = 0; i < numbers.length && i < balls.length; i++) {
            showText(balls[i], numbers[i]);
        }
        showText(bonusView, bonus);
        showText(nextView, next);
        showText(prizeView, prize);
    }

    protected void hideRow(TextView dateView, TextView[] balls, TextView nextView) {
        showText(dateView, null);
        if (balls != null) {
            hide_balls(balls);
        }
        showText(nextView, null);
    }

    public abstract void setItem(GameData game);
}
