// Stand-in for conductor-support's RouterPagerAdapter, written for androidx.viewpager.
package com.bluelinelabs.conductor.support;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

/**
 * A PagerAdapter whose pages are child routers of the host controller, one per position. The
 * subclass fills each page's router in configureRouter and gives the page count in getCount.
 */
public abstract class RouterPagerAdapter extends PagerAdapter {

    private final Controller host;

    public RouterPagerAdapter(Controller host) {
        this.host = host;
    }

    /**
     * Called each time a page is instantiated; set a root only if the router has none yet.
     */
    public abstract void configureRouter(Router router, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same tag gives back the same child router, with its backstack, for a position.
        Router router = host.getChildRouter(container, container.getId() + ":" + position);
        router.rebindIfNeeded();
        configureRouter(router, position);
        return router;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        host.removeChildRouter((Router) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        for (RouterTransaction transaction : ((Router) object).getBackstack()) {
            if (transaction.controller().getView() == view) {
                return true;
            }
        }
        return false;
    }
}
