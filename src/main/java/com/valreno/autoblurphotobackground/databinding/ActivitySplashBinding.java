/*
 * Binds the three required views of the activity_splash layout, whose root must be a FrameLayout.
 * inflate creates the layout detached, attaches it to a parent only when asked, then calls bind.
 * bind finds AppImage, LoadingAnimation and TitleText by id in that order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.valreno.autoblurphotobackground.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.valreno.autoblurphotobackground.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView AppImage;

  @NonNull
  public final LottieAnimationView LoadingAnimation;

  @NonNull
  public final TextView TitleText;

  /**
   * Private, so instances come only from bind, after all three views were found.
   */
  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView AppImage,
      @NonNull LottieAnimationView LoadingAnimation, @NonNull TextView TitleText) {
    this.rootView = rootView;
    this.AppImage = AppImage;
    this.LoadingAnimation = LoadingAnimation;
    this.TitleText = TitleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.AppImage;
      ImageView AppImage = ViewBindings.findChildViewById(rootView, id);
      if (AppImage == null) {
        break missingId;
      }

      id = R.id.LoadingAnimation;
      // A view of another class under this id throws ClassCastException on assignment to
      // LottieAnimationView rather than reaching the missing-view report.
      LottieAnimationView LoadingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (LoadingAnimation == null) {
        break missingId;
      }

      id = R.id.TitleText;
      TextView TitleText = ViewBindings.findChildViewById(rootView, id);
      if (TitleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivitySplashBinding((FrameLayout) rootView, AppImage, LoadingAnimation, TitleText);
    }
    // For example, com.valreno.autoblurphotobackground:id/TitleText when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
