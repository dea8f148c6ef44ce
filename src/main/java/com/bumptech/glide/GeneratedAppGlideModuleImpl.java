package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.lanlatec.ttmj.util.image.glide.AppGlideModuleIml;
import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor (4.13.2) writes for the app's @GlideModule AppGlideModuleIml:
 * Glide looks this class up by name and hands its options and components to the app's module.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final AppGlideModuleIml appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new AppGlideModuleIml();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
