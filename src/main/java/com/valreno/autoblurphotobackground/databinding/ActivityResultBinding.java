/*
 * Binds the 28 required views of the activity_result layout, plus its RelativeLayout root, to
 * typed final fields. inflate creates the layout detached, optionally adds it to a parent, then
 * passes it to bind. bind looks up every view by id in a fixed order and builds the binding only
 * if all are found. The first missing view ends the search and is reported in a
 * NullPointerException by resource name. Fields are public and final, so callers read the views
 * directly and the bound views cannot be swapped after binding.
 */
package com.valreno.autoblurphotobackground.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.slider.Slider;
import com.valreno.autoblurphotobackground.R;

public final class ActivityResultBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the view bind was given, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayoutCompat BGRemoverLayout;

  @NonNull
  public final LinearLayoutCompat BannerLayout;

  @NonNull
  public final ImageView BlurCloseLayout;

  @NonNull
  public final RelativeLayout BlurLayout;

  @NonNull
  public final Slider BlurSlider;

  @NonNull
  public final TextView BlurTitleText;

  @NonNull
  public final AppCompatImageView BlurryImage;

  @NonNull
  public final LinearLayoutCompat BottomLayout;

  @NonNull
  public final NestedScrollView ContentLayout;

  @NonNull
  public final ImageView HappyImage;

  @NonNull
  public final AppBarLayout HomeAppbar;

  @NonNull
  public final TextView HomeTitle;

  @NonNull
  public final Toolbar HomeToolbar;

  @NonNull
  public final FrameLayout LoadingLayout;

  @NonNull
  public final ProgressBar LoadingProgressBar;

  @NonNull
  public final TextView LoadingText;

  @NonNull
  public final LinearLayout RateLayout;

  @NonNull
  public final TextView RateText;

  @NonNull
  public final AppCompatImageView ResultImage;

  @NonNull
  public final FrameLayout ResultLayout;

  @NonNull
  public final ImageView SadImage;

  @NonNull
  public final AppCompatImageView SaveImage;

  @NonNull
  public final LinearLayoutCompat SaveLayout;

  @NonNull
  public final TextView SaveText;

  @NonNull
  public final AppCompatImageView SelectImage;

  @NonNull
  public final ConstraintLayout SelectLayout;

  @NonNull
  public final LinearLayoutCompat ShareLayout;

  @NonNull
  public final LinearLayoutCompat UpdateBackgroundLayout;

  /**
   * Private, so bind is the only way to build a binding and every field arrives already checked
   * non-null.
   */
  private ActivityResultBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayoutCompat BGRemoverLayout, @NonNull LinearLayoutCompat BannerLayout,
      @NonNull ImageView BlurCloseLayout, @NonNull RelativeLayout BlurLayout,
      @NonNull Slider BlurSlider, @NonNull TextView BlurTitleText,
      @NonNull AppCompatImageView BlurryImage, @NonNull LinearLayoutCompat BottomLayout,
      @NonNull NestedScrollView ContentLayout, @NonNull ImageView HappyImage,
      @NonNull AppBarLayout HomeAppbar, @NonNull TextView HomeTitle, @NonNull Toolbar HomeToolbar,
      @NonNull FrameLayout LoadingLayout, @NonNull ProgressBar LoadingProgressBar,
      @NonNull TextView LoadingText, @NonNull LinearLayout RateLayout, @NonNull TextView RateText,
      @NonNull AppCompatImageView ResultImage, @NonNull FrameLayout ResultLayout,
      @NonNull ImageView SadImage, @NonNull AppCompatImageView SaveImage,
      @NonNull LinearLayoutCompat SaveLayout, @NonNull TextView SaveText,
      @NonNull AppCompatImageView SelectImage, @NonNull ConstraintLayout SelectLayout,
      @NonNull LinearLayoutCompat ShareLayout,
      @NonNull LinearLayoutCompat UpdateBackgroundLayout) {
    // Parameters are assigned by position from bind's call, and several share a type, such as the
    // six LinearLayoutCompat views and five TextViews, so reordering either list still compiles
    // but binds views to the wrong fields.
    this.rootView = rootView;
    this.BGRemoverLayout = BGRemoverLayout;
    this.BannerLayout = BannerLayout;
    this.BlurCloseLayout = BlurCloseLayout;
    this.BlurLayout = BlurLayout;
    this.BlurSlider = BlurSlider;
    this.BlurTitleText = BlurTitleText;
    this.BlurryImage = BlurryImage;
    this.BottomLayout = BottomLayout;
    this.ContentLayout = ContentLayout;
    this.HappyImage = HappyImage;
    this.HomeAppbar = HomeAppbar;
    this.HomeTitle = HomeTitle;
    this.HomeToolbar = HomeToolbar;
    this.LoadingLayout = LoadingLayout;
    this.LoadingProgressBar = LoadingProgressBar;
    this.LoadingText = LoadingText;
    this.RateLayout = RateLayout;
    this.RateText = RateText;
    this.ResultImage = ResultImage;
    this.ResultLayout = ResultLayout;
    this.SadImage = SadImage;
    this.SaveImage = SaveImage;
    this.SaveLayout = SaveLayout;
    this.SaveText = SaveText;
    this.SelectImage = SelectImage;
    this.SelectLayout = SelectLayout;
    this.ShareLayout = ShareLayout;
    this.UpdateBackgroundLayout = UpdateBackgroundLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving the root detached.
    return inflate(inflater, null, false);
  }

  /**
   * Returns the binding whether or not it attached the root; getRoot gives the inflated layout
   * root in both cases.
   */
  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root itself, which bind
    // needs; attaching happens by hand below.
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, which sorts the id names with capitals before lower case, so
   * BGRemoverLayout is checked before BannerLayout and BlurTitleText before BlurryImage.
   */
  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labeled block to the reporting code below with id left
    // at the failed view; e.g. if BlurSlider and SaveText are both absent, only BlurSlider is
    // reported, since it is checked first.
    missingId: {
      id = R.id.BGRemoverLayout;
      // findChildViewById searches the root's descendants rather than the root itself, and returns
      // null when nothing under the root has this id.
      LinearLayoutCompat BGRemoverLayout = ViewBindings.findChildViewById(rootView, id);
      if (BGRemoverLayout == null) {
        break missingId;
      }

      id = R.id.BannerLayout;
      LinearLayoutCompat BannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (BannerLayout == null) {
        break missingId;
      }

      id = R.id.BlurCloseLayout;
      ImageView BlurCloseLayout = ViewBindings.findChildViewById(rootView, id);
      if (BlurCloseLayout == null) {
        break missingId;
      }

      id = R.id.BlurLayout;
      RelativeLayout BlurLayout = ViewBindings.findChildViewById(rootView, id);
      if (BlurLayout == null) {
        break missingId;
      }

      id = R.id.BlurSlider;
      // The result is cast to the declared type on assignment, so a view of a different class
      // under this id throws ClassCastException instead of being reported as missing.
      Slider BlurSlider = ViewBindings.findChildViewById(rootView, id);
      if (BlurSlider == null) {
        break missingId;
      }

      id = R.id.BlurTitleText;
      TextView BlurTitleText = ViewBindings.findChildViewById(rootView, id);
      if (BlurTitleText == null) {
        break missingId;
      }

      id = R.id.BlurryImage;
      AppCompatImageView BlurryImage = ViewBindings.findChildViewById(rootView, id);
      if (BlurryImage == null) {
        break missingId;
      }

      id = R.id.BottomLayout;
      LinearLayoutCompat BottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (BottomLayout == null) {
        break missingId;
      }

      id = R.id.ContentLayout;
      NestedScrollView ContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (ContentLayout == null) {
        break missingId;
      }

      id = R.id.HappyImage;
      ImageView HappyImage = ViewBindings.findChildViewById(rootView, id);
      if (HappyImage == null) {
        break missingId;
      }

      // HomeAppbar, HomeTitle and HomeToolbar use the same id names as fields of
      // ActivityHomeBinding, but each binding searches only under the root it was given, so the
      // two never pick up each other's views.
      id = R.id.HomeAppbar;
      AppBarLayout HomeAppbar = ViewBindings.findChildViewById(rootView, id);
      if (HomeAppbar == null) {
        break missingId;
      }

      id = R.id.HomeTitle;
      TextView HomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (HomeTitle == null) {
        break missingId;
      }

      id = R.id.HomeToolbar;
      Toolbar HomeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (HomeToolbar == null) {
        break missingId;
      }

      id = R.id.LoadingLayout;
      FrameLayout LoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (LoadingLayout == null) {
        break missingId;
      }

      id = R.id.LoadingProgressBar;
      ProgressBar LoadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (LoadingProgressBar == null) {
        break missingId;
      }

      id = R.id.LoadingText;
      TextView LoadingText = ViewBindings.findChildViewById(rootView, id);
      if (LoadingText == null) {
        break missingId;
      }

      id = R.id.RateLayout;
      LinearLayout RateLayout = ViewBindings.findChildViewById(rootView, id);
      if (RateLayout == null) {
        break missingId;
      }

      id = R.id.RateText;
      TextView RateText = ViewBindings.findChildViewById(rootView, id);
      if (RateText == null) {
        break missingId;
      }

      id = R.id.ResultImage;
      AppCompatImageView ResultImage = ViewBindings.findChildViewById(rootView, id);
      if (ResultImage == null) {
        break missingId;
      }

      id = R.id.ResultLayout;
      FrameLayout ResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (ResultLayout == null) {
        break missingId;
      }

      id = R.id.SadImage;
      ImageView SadImage = ViewBindings.findChildViewById(rootView, id);
      if (SadImage == null) {
        break missingId;
      }

      // A declared type also matches subclasses, so the view in the layout may be
      // AppCompatImageView or any class derived from it.
      id = R.id.SaveImage;
      AppCompatImageView SaveImage = ViewBindings.findChildViewById(rootView, id);
      if (SaveImage == null) {
        break missingId;
      }

      id = R.id.SaveLayout;
      LinearLayoutCompat SaveLayout = ViewBindings.findChildViewById(rootView, id);
      if (SaveLayout == null) {
        break missingId;
      }

      id = R.id.SaveText;
      TextView SaveText = ViewBindings.findChildViewById(rootView, id);
      if (SaveText == null) {
        break missingId;
      }

      id = R.id.SelectImage;
      AppCompatImageView SelectImage = ViewBindings.findChildViewById(rootView, id);
      if (SelectImage == null) {
        break missingId;
      }

      id = R.id.SelectLayout;
      ConstraintLayout SelectLayout = ViewBindings.findChildViewById(rootView, id);
      if (SelectLayout == null) {
        break missingId;
      }

      id = R.id.ShareLayout;
      LinearLayoutCompat ShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (ShareLayout == null) {
        break missingId;
      }

      // Last check; getting past it means all 28 views were found.
      id = R.id.UpdateBackgroundLayout;
      LinearLayoutCompat UpdateBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (UpdateBackgroundLayout == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; the root cast throws
      // ClassCastException if the layout root is not a RelativeLayout.
      return new ActivityResultBinding((RelativeLayout) rootView, BGRemoverLayout, BannerLayout,
          BlurCloseLayout, BlurLayout, BlurSlider, BlurTitleText, BlurryImage, BottomLayout,
          ContentLayout, HappyImage, HomeAppbar, HomeTitle, HomeToolbar, LoadingLayout,
          LoadingProgressBar, LoadingText, RateLayout, RateText, ResultImage, ResultLayout,
          SadImage, SaveImage, SaveLayout, SaveText, SelectImage, SelectLayout, ShareLayout,
          UpdateBackgroundLayout);
    }
    // Converts the id recorded at the failed check into its full resource name, e.g.
    // com.valreno.autoblurphotobackground:id/UpdateBackgroundLayout.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as a NullPointerException with this message rather than as a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
