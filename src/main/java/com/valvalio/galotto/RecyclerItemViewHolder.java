/*
 * Binds one GameData to a card of up to five result rows. The main row has the game name,
 * multiplier, date, balls, bonus, next draw and prize. Four further rows each have a date, balls
 * and next draw. newInstance looks up every view once and hands them to the constructor, which
 * keeps them in final fields. setItem fills the main row from the first GameSet, then fills or
 * hides each further row according to how many GameSets the game has, using the base class's
 * populateRow and hideRow.
 */
package com.valvalio.galotto;

import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.liblotto.utils.GameData;

public class RecyclerItemViewHolder extends com.valvalio.liblotto.utils.RecyclerItemViewHolder {
	private final TextView gameTextView;
	private final TextView multiplierTextView, secondDateView, thirdDateView, fourthDateView;
	private final TextView[] ballViews, secondBallViews, thirdBallViews, fourthBallViews, fifthBallViews;
	private final TextView dateTextView, bonusTextView, nextDrawTextView, prizeTextView, hiddenView,
			secondNextView, thirdNextView, fourthNextView, fifthNextView, fifthDateView;

	/**
	 * Parameters are named after rows rather than after the fields they fill. evening1,
	 * eveningBalls and next1 go to the second row, and so on up to owl, owlBalls and next4 for the
	 * fifth. cardView, passed last, becomes hiddenView.
	 */
	public RecyclerItemViewHolder(
			final View itemView, final TextView gameView, final TextView multiplierView,
			final TextView dateView, final TextView[] theseBalls, final TextView mbView,
			final TextView nextView, final TextView prizeView, final TextView evening1,
			final TextView[] eveningBalls, final TextView next1, final TextView evening2,
			final TextView[] evening2Balls, final TextView next2, final TextView night,
			final TextView[] nightBalls, final TextView next3, final TextView owl,
			final TextView[] owlBalls, final TextView next4, final TextView cardView,
			final Resources res) {
		super(itemView);

		gameTextView = gameView;
		multiplierTextView = multiplierView;
		dateTextView = dateView;
		ballViews = theseBalls;
		bonusTextView = mbView;
		nextDrawTextView = nextView;
		prizeTextView = prizeView;
		hiddenView = cardView;
		secondDateView = evening1;
		secondBallViews = eveningBalls;
		secondNextView = next1;
		thirdDateView = evening2;
		thirdBallViews = evening2Balls;
		thirdNextView = next2;
		fourthDateView = night;
		fourthBallViews = nightBalls;
		fourthNextView = next3;
		fifthDateView = owl;
		fifthBallViews = owlBalls;
		fifthNextView = next4;
		resources = res;
	}

	public static RecyclerItemViewHolder newInstance(final View itemView, final Resources res) {
		TextView gameTextView = itemView.findViewById(R.id.txtResGame);
		TextView multiplierView = itemView.findViewById(R.id.txtResMulti);
		TextView dateTextView = itemView.findViewById(R.id.txtResDate);
		// Each ball row gets its own array resource, which getIds resolves against this item view.
		TextView[] ballViews = RecyclerItemViewHolder.getIds(R.array.ids, itemView, res);
		TextView bonusTextView = itemView.findViewById(R.id.txtResMB);
		TextView nextDrawTextView = itemView.findViewById(R.id.txtResNext);
		TextView prizeTextView = itemView.findViewById(R.id.txtResPrize);
		TextView hiddenView = itemView.findViewById(R.id.txtCards);
		TextView secondDateView = itemView.findViewById(R.id.txtResEvening);
		TextView[] secondBallViews = RecyclerItemViewHolder.getIds(R.array.eveIds, itemView, res);
		TextView secondNextView = itemView.findViewById(R.id.txtResEveNext);
		TextView thirdDateView = itemView.findViewById(R.id.txtResANEvening);
		TextView[] thirdBallViews = RecyclerItemViewHolder.getIds(R.array.eveANIds, itemView, res);
		TextView thirdNextView = itemView.findViewById(R.id.txtResEveANNext);
		TextView fourthDateView = itemView.findViewById(R.id.txtResNight);
		TextView[] fourthBallViews = RecyclerItemViewHolder.getIds(R.array.nightIds, itemView, res);
		TextView fourthNextView = itemView.findViewById(R.id.txtResNightNext);
		TextView fifthDateView = itemView.findViewById(R.id.txtResOwl);
		TextView[] fifthBallViews = RecyclerItemViewHolder.getIds(R.array.owlIds, itemView, res);
		TextView fifthNextView = itemView.findViewById(R.id.txtResOwlNext);
		// Argument order must match the constructor's parameters exactly. hiddenView goes last,
		// although it is looked up right after prizeTextView.
		return new RecyclerItemViewHolder(
				itemView, gameTextView, multiplierView, dateTextView, ballViews, bonusTextView,
				nextDrawTextView, prizeTextView, secondDateView, secondBallViews, secondNextView,
				thirdDateView, thirdBallViews, thirdNextView, fourthDateView, fourthBallViews,
				fourthNextView, fifthDateView, fifthBallViews, fifthNextView, hiddenView, res);
	}
	public void setItem(GameData game) {
		// With no GameSets no view is touched, so a recycled holder keeps the previous item's
		// content.
		if (game.getGameSets().size() < 1) {
			return;
		}
		GameData.GameSet gameSet = game.getGameSets().get(0);
		// Every ball array goes through hide_balls before any populateRow call, including rows
		// this game will not fill.
		hide_balls(ballViews);
		hide_balls(secondBallViews);
		hide_balls(thirdBallViews);
		hide_balls(fourthBallViews);
		hide_balls(fifthBallViews);
		String gameName = game.getGame();
		gameTextView.setText(gameName);
		multiplierTextView.setText(gameSet.getMultiplier());
		// This is the view's own params object. It is read now and written back only after every
		// row is handled.
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) nextDrawTextView.getLayoutParams();
		// INVISIBLE rather than GONE, so the card view still takes up its space in the layout.
		hiddenView.setVisibility(View.INVISIBLE);
		populateRow(
				gameName, dateTextView, gameSet.getDate(), ballViews, gameSet.getResults(),
				bonusTextView, gameSet.getBonus(), nextDrawTextView, gameSet.getNext(),
				prizeTextView, gameSet.getPrize()
		);
		// A further row is filled only when a GameSet exists at its index. Each such call passes
		// the previous row's next-draw view id, with null for bonus and prize.
		if (game.getGameSets().size() > 1) {
			GameData.GameSet eveGame = game.getGameSets().get(1);
			populateRow(gameName, R.id.txtResNext, secondDateView, eveGame.getDate(), secondBallViews, eveGame.getResults(), null, null,
					secondNextView, eveGame.getNext(), null, null);
		} else {
			hideRow(secondDateView, null, secondNextView);
		}

		if (game.getGameSets().size() > 2) {
			GameData.GameSet eveAnGame = game.getGameSets().get(2);
			populateRow(gameName, R.id.txtResEveNext, thirdDateView, eveAnGame.getDate(),
					thirdBallViews, eveAnGame.getResults(), null, null,
					thirdNextView, eveAnGame.getNext(), null, null
			);
		} else {
			hideRow(thirdDateView, null, thirdNextView);
		}

		if (game.getGameSets().size() > 3) {
			GameData.GameSet nightGame = game.getGameSets().get(3);
			populateRow(gameName, R.id.txtResEveANNext, fourthDateView, nightGame.getDate(),
					fourthBallViews, nightGame.getResults(), null, null,
					fourthNextView, nightGame.getNext(), null, null
			);
		} else {
			hideRow(fourthDateView, null, fourthNextView);
		}

		if (game.getGameSets().size() > 4) {
			GameData.GameSet owlGame = game.getGameSets().get(4);
			populateRow(
					gameName, R.id.txtResNightNext, fifthDateView, owlGame.getDate(), fifthBallViews, owlGame.getResults(),
					null, null, fifthNextView, owlGame.getNext(), null, null
			);
		} else {
			hideRow(fifthDateView, null, fifthNextView);
		}
		// Place the next draw text below txtRes7
		layoutParams.addRule(RelativeLayout.BELOW, R.id.txtRes7);
		// Setting the params back requests a new layout, so the BELOW rule added above takes
		// effect.
		nextDrawTextView.setLayoutParams(layoutParams);
	}
}
