/*
 * Loads the payment form configuration for one type. Each form has a type, a title, an open-link
 * target and a list of input items, and each item's component gives the field type, label,
 * placeholder and tip. execute sends the type through PrivirexClient and passes the parsed
 * GetPaymentFormatConfigDao to the listener unchanged. The nested classes mirror the response JSON
 * and are Serializable, so a form or item can be put into an Intent extra; GetPaymentItemTask
 * reuses PaymentFormDao for a single item.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.io.Serializable;
import java.util.List;

public class GetPaymentFormatConfigTask {

    public static class GetPaymentFormatConfigDao extends ResultDao {

        public List<PaymentFormDao> types;

    }

    public static class PaymentFormDao implements Serializable {

        public static class MetaDao implements Serializable {

            public List<ItemDao> items;
        }

        public static class ExtraDao implements Serializable {

            public RawOpenLinkDao rawOpenLink;
        }

        public String type;

        public String title;

        public ExtraDao extra;

        public MetaDao meta;

        public String getPaymentFormType() {
            return this.type;
        }

        public String getPaymentFormTitle() {
            return this.title;
        }

        /**
         * The link getters dereference extra and rawOpenLink directly, so call them only for forms
         * whose response included both.
         */
        public int getRawOpenLinkId() {
            return this.extra.rawOpenLink.id;
        }

        public String getRawOpenLinkPara() {
            return this.extra.rawOpenLink.para;
        }

        public List<ItemDao> getMetaItems() {
            return this.meta.items;
        }

    }

    public static class ItemDao implements Serializable {

        public static class ComponentDao implements Serializable {

            public static class AttributesDao implements Serializable {

                public String placeholder;
                public String label;
                public String tip;
            }

            public String type;

            public AttributesDao attributes;

        }

        public String id;

        public ComponentDao component;

        public String value;

        public String getId() {
            return this.id;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * These getters require component to be present, and the attribute getters also require
         * attributes.
         */
        public String getComponentType() {
            return this.component.type;
        }

        public String getAttributesLabel() {
            return this.component.attributes.label;
        }

        public String getAttributesPlaceholder() {
            return this.component.attributes.placeholder;
        }

        public String getAttributesTip() {
            return this.component.attributes.tip;
        }
    }

    public static class RawOpenLinkDao implements Serializable {

        /**
         * id is a primitive int, so a value missing from the response reads as 0.
         */
        public int id;

        public String para;

    }

    public static void execute(
        final String type,
        final OnTaskFinishedListener<GetPaymentFormatConfigDao> listener,
        final Context context
    ) {
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().getPaymentFormatConfig(type), listener, context, new DaoConverter<GetPaymentFormatConfigDao, GetPaymentFormatConfigDao>() {
            @Override
            public GetPaymentFormatConfigDao convert(GetPaymentFormatConfigDao d) throws Exception {
                return d;
            }
        });
    }

}
