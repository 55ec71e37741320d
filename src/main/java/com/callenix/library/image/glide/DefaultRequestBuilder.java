/*
 * Default Glide request settings: turns off the load animation on every request it is applied to.
 */
package com.callenix.library.image.glide;

import com.bumptech.glide.DrawableRequestBuilder;
import com.callenix.library.image.IRequestBuilder;

/**
 * 默认的Glide配置
 */
public class DefaultRequestBuilder implements IRequestBuilder<DrawableRequestBuilder> {
    @Override
    public DrawableRequestBuilder applyBuilder(DrawableRequestBuilder builder) {
        // No cross-fade: a CircleImageView would otherwise keep showing the placeholder.
        return builder.dontAnimate();
    }
}
