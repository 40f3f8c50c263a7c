/*
 * Shows a large native ad card on top of BaseAdView. initView inflates the layout, sends the
 * remove-ads button to the premium screen and applies white text. showAd copies the title,
 * description and call-to-action from a MonsterAd. Before ImageLoader draws the icon and banner,
 * it swaps their placeholders for a SquareImageView and an ImageView9x16. The getAd…View overrides
 * give the base class its views, looked up by id on each call, so they always return whatever view
 * currently holds that id.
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

import com.appsflyer.adx.ads.ImageView9x16
import com.appsflyer.adx.ads.monster.BaseAdView
import com.appsflyer.adx.commons.ad.MonsterAd
import com.appsflyer.adx.commons.lazylist.ImageLoader
import com.appsflyer.adx.store.SquareImageView

import forecast.io.weather.R
import forecast.io.weather.view.activity.PremiumBasicActivity

class NativeAdsView(context: Context) : BaseAdView(context) {

    override fun initView() {
        inflate(context, R.layout.native_ads_layout, this)
        findViewById<Button>(R.id.removeAds).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PremiumBasicActivity.launch(context)
            }
        })
        // This must run after inflate, because setTextColor looks up the title, description and
        // sponsored views.
        setTextColor(Color.WHITE)

    }

    override fun showAd(monsterAd: MonsterAd) {

        // The cover is only swapped and loaded when the ad has a banner; otherwise the layout's
        // placeholder stays.
        if (monsterAd.banner != null) {
            ImageLoader.getInstance(context)
                .DisplayImage(monsterAd.banner, replaceWithMediaView(adCoverView))
        }
        getAdTitleView().text = monsterAd.title
        ImageLoader.getInstance(context)
            .DisplayImage(monsterAd.icon, replaceWithAdIconView(adIconView))
        getAdDescriptionView().text = monsterAd.description
        getAdActionView().text = monsterAd.callAction
        // A tap on the action button opens the ad's store listing.
        getAdActionView().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                monsterAd.goPlayStore(context)
            }
        })
    }

    public override fun setAdBackgroundColor(color: Int) {
        super.setAdBackgroundColor(color)
        // The base class gets the color, and it is also painted on this view itself.
        setBackgroundColor(color)
    }

    public override fun setTextColor(color: Int) {
        // The base stores the color first, and the title, description and sponsor colors are then
        // read back from it.
        super.setTextColor(color)
        getAdTitleView().setTextColor(getTitleColor())
        getAdDescriptionView().setTextColor(getDescriptionColor())
        findViewById<TextView>(R.id.sponsored).setTextColor(getSponsorColor())
    }

    override fun getAdActionView(): Button {
        return findViewById<Button>(R.id.actionBtn)
    }

    override fun getAdCoverView(): View {
        return findViewById(R.id.cover)
    }

    override fun getAdDescriptionView(): TextView {
        return findViewById<TextView>(R.id.desc)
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
     * The new view takes the old one's parent slot, id and layout params, so the layout is
     * unchanged and later getAdIconView lookups find it.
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

    /**
     * Same swap as for the icon, but it uses an ImageView9x16 for the cover.
     */
    private fun replaceWithMediaView(cover: View): ImageView {
        val parent = cover.parent as ViewGroup
        val index = parent.indexOfChild(cover)
        val roundedImageView9x = ImageView9x16(context)
        roundedImageView9x.id = cover.id
        roundedImageView9x.layoutParams = cover.layoutParams
        parent.removeView(cover)
        parent.addView(roundedImageView9x, index)
        return roundedImageView9x
    }
}
