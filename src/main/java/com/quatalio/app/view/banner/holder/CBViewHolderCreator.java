/*
 * ConvenientBanner calls this once for each page it builds, to get a fresh Holder.
 */
package com.quatalio.app.view.banner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
