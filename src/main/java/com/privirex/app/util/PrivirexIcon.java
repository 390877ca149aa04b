/*
 * Defines the glyphs of an Iconify icon font. Each constant carries the character to draw, and its
 * key is the constant name with underscores replaced by hyphens. Several constants share one
 * character, for example bk_deal and bk_check, or bk_bitcoin, bk_BTC and bk_BCC, so they render
 * the same glyph under different keys.
 */
package com.privirex.app.util;

import com.joanzapata.iconify.Icon;

public enum PrivirexIcon implements Icon {
    bk_bitcoin('\ue613'),
    bk_usd('\ue702'),
    bk_cny('\ue6da'),

    bk_order('\ue744'),
    bk_comment('\ue69b'),
    bk_account('\ue6b8'),
    bk_telephone_circle('\ue725'),
    bk_refresh('\ue631'),
    bk_right('\ue759'),
    bk_servicer('\ue6c7'),
    bk_servicer_fill('\ue624'),
    bk_wallet('\ue614'),
    bk_vip('\ue735'),

    bk_back_delete('\ue66a'),
    bk_add('\ue6b9'),
    bk_rate('\ue6a0'),
    bk_deal('\ue60f'),
    bk_message('\ue6bc'),
    bk_email('\ue69f'),
    bk_qrcode('\ue6a9'),
    bk_comment_circle('\ue69e'),
    bk_share('\ue71d'),
    bk_check('\ue60f'),
    bk_view('\ue6e6'),
    bk_hot('\ue756'),
    bk_top('\ue714'),
    bk_share_earn('\ue71d'),
    bk_up('\ue61e'),
    bk_down('\ue629'),
    bk_mining('\ue616'),
    bk_notification('\ue713'),
    bk_invite('\ue718'),
    bk_chat('\ue69b'),

    bk_good('\ue61e'),
    bk_good_fill('\ue627'),
    bk_bad('\ue629'),
    bk_bad_fill('\ue62b'),
    bk_link('\ue647'),
    bk_upgrade('\ue6ab'),
    bk_settings('\ue6ae'),
    bk_exchange_settings('\ue615'),
    bk_exchange_settings1('\ue619'),
    bk_feedback('\ue74e'),
    bk_circle_add('\ue6b7'),
    bk_verify('\ue655'),
    bk_clock('\ue6bb'),
    bk_price('\ue70c'),
    bk_pay('\ue75c'),
    bk_add_permission('\ue633'),
    bk_wait('\ue675'),
    bk_write('\ue62d'),
    bk_photograph('\ue62f'),
    bk_wait1('\ue62c'),

    bk_qq('\ue63d'),
    bk_wechat('\ue63e'),
    bk_skype('\ue74b'),
    bk_whatsapp('\ue8b9'),
    bk_facetime('\ue677'),

    bk_messages('\ue75d'),

    // wallet coins; BTC and BCC share the bitcoin glyph and differ by colour
    bk_BTC('\ue613'),
    bk_ETH('\u039e'),
    bk_BCC('\ue613')
    ;

    char codePoint;
    PrivirexIcon(char codePoint) {
        this.codePoint = codePoint;
    }

    @Override public String key() {
        // Example: bk_telephone_circle gives "bk-telephone-circle", and markup must use this
        // hyphenated form.
        return name().replace('_', '-');
    }

    @Override public char character() {
        return codePoint;
    }

    public String getTagText(){
        // Builds Iconify markup such as "{bk-add}", which Iconify replaces with the glyph when it
        // renders the text.
        return "{" + key() + "}";
    }

    public String getTagText(int size){
        // Adds a size in dp: getTagText(16) on bk_add gives "{bk-add 16dp}".
        return "{" + key() + " " + size + "dp}";
    }
}
