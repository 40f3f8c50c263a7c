/*
 * Shows a compact native ad with only an icon, a title and an action button on top of BaseAdView.
 * initView inflates the small layout and applies white text. showAd fills the title and button and
 * swaps the icon placeholder for a SquareImageView before ImageLoader draws into it. There is no
 * cover, description or remove-ads button, so those views are neither looked up nor filled.
 */
package forecast.io.weather.view.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.appsflyer.adx.ads.monster.BaseAdView
import com.appsflyer.adx.commons.ad.MonsterAd
import com.appsflyer.adx.commons.lazylist.ImageLoader
import com.appsflyer.adx.store.SquareImageView

import forecast.io.weather.R

class NativeAdsViewSmall(context: Context) : BaseAdView(context) {
    override fun initView() {
        inflate(context, R.layout.native_ads_small_layout, this)
        // Must follow inflate, because setTextColor looks up the title view.
        setTextColor(Color.WHITE)
    }

    override fun showAd(monsterAd: MonsterAd) {
        getAdTitleView().setText(monsterAd.getTitle())
        ImageLoader.getInstance(context)
            .DisplayImage(monsterAd.getIcon(), replaceWithAdIconView(adIconView))
        getAdActionView().text = monsterAd.callAction
        // A tap on the action button opens the ad's store listing.
        getAdActionView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                monsterAd.goPlayStore(context)
            }
        })
    }

    override fun setAdBackgroundColor(color: Int) {
        super.setAdBackgroundColor(color)
        setBackgroundColor(color)
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // Only the title is recolored, since this layout has no description or sponsored label to
        // color.
        getAdTitleView().setTextColor(getTitleColor())
    }

    override fun getAdActionView(): Button {
        return findViewById<Button>(R.id.actionBtn)
    }

    override fun getAdTitleView(): TextView {
        return findViewById<TextView>(R.id.title)
    }

    override fun getAdIconView(): View {
        return findViewById(R.id.icon)
    }

    override fun getAdRating(): RatingBar {
        return findViewById<RatingBar>(R.id.ratingBar)
    }


    /**
     * The new view keeps the old view's slot, id and layout params, so the layout is unchanged and
     * getAdIconView finds the replacement.
     */
    private fun replaceWithAdIconView(icon: View): ImageView {
        val parent = icon.parent as ViewGroup
        val index = parent.indexOfChild(icon)
        val roundedImageView = SquareImageView(context)
        roundedImageView.id = icon.id
        roundedImageView.layoutParams = icon.layoutParams
        parent.removeView(icon)
        parent.addView(roundedImageView, index)
        return roundedImageView
    }
}
