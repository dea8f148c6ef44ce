/*
 * Holds seventeen independent string lists in a serializable value object that has getters but no
 * setters. The nested Builder collects the lists one slot at a time through chainable setters. Its
 * build() hands all seventeen to the constructor, and the constructor is the only place where each
 * list goes through ConvertUtils.convertUnmodifiableLazyList2ArrayList before it is stored.
 * Callers set the slots they need on a Builder, call build(), and read each converted list back
 * through the getter with the same number.
 */
package com.renvozo.openad.ads.reward.model;

import com.renvozo.openad.common.util.ConvertUtils;

import java.io.Serializable;
import java.util.List;

public class StringLists implements Serializable {
    /**
     * The serialized form is tied to this fixed value, so streams written earlier stay readable
     * only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Only the constructor fills these seventeen slots. Every field is declared as List<String>,
     * so serializing an instance succeeds only if each stored list object is itself serializable
     * or null.
     */
    private List<String> itemList1;
    private List<String> itemList2;
    private List<String> itemList3;
    private List<String> itemList4;
    private List<String> itemList5;
    private List<String> itemList6;
    private List<String> itemList7;
    private List<String> itemList8;
    private List<String> itemList9;
    private List<String> itemList10;
    private List<String> itemList11;
    private List<String> itemList12;
    private List<String> itemList13;
    private List<String> itemList14;
    private List<String> itemList15;
    private List<String> itemList16;
    private List<String> itemList17;

    /**
     * Arguments are positional: argument n goes to itemListn. Swapping two of them still compiles,
     * because all share one type; the Builder avoids this by naming each slot. Every argument,
     * including a null one, is passed to the converter as it is, and the field stores whatever the
     * converter returns.
     */
    public StringLists(List<String> itemList1, List<String> itemList2, List<String> itemList3,
                       List<String> itemList4, List<String> itemList5, List<String> itemList6,
                       List<String> itemList7, List<String> itemList8, List<String> itemList9,
                       List<String> itemList10, List<String> itemList11, List<String> itemList12,
                       List<String> itemList13, List<String> itemList14, List<String> itemList15,
                       List<String> itemList16, List<String> itemList17) {
        this.itemList1 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList1);
        this.itemList2 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList2);
        this.itemList3 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList3);
        this.itemList4 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList4);
        this.itemList5 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList5);
        this.itemList6 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList6);
        this.itemList7 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList7);
        this.itemList8 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList8);
        this.itemList9 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList9);
        this.itemList10 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList10);
        this.itemList11 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList11);
        this.itemList12 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList12);
        this.itemList13 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList13);
        this.itemList14 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList14);
        this.itemList15 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList15);
        this.itemList16 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList16);
        this.itemList17 = ConvertUtils.convertUnmodifiableLazyList2ArrayList(itemList17);
    }

    /**
     * Returns the stored reference with no copy made here. Any change a caller makes through the
     * returned list, if the list allows it, is seen by later calls to the same getter, and the
     * same holds for the other sixteen getters.
     */
    public List<String> getItemList1() {
        return itemList1;
    }

    public List<String> getItemList2() {
        return itemList2;
    }

    public List<String> getItemList3() {
        return itemList3;
    }

    public List<String> getItemList4() {
        return itemList4;
    }

    public List<String> getItemList5() {
        return itemList5;
    }

    public List<String> getItemList6() {
        return itemList6;
    }

    public List<String> getItemList7() {
        return itemList7;
    }

    public List<String> getItemList8() {
        return itemList8;
    }

    public List<String> getItemList9() {
        return itemList9;
    }

    public List<String> getItemList10() {
        return itemList10;
    }

    public List<String> getItemList11() {
        return itemList11;
    }

    public List<String> getItemList12() {
        return itemList12;
    }

    public List<String> getItemList13() {
        return itemList13;
    }

    public List<String> getItemList14() {
        return itemList14;
    }

    public List<String> getItemList15() {
        return itemList15;
    }

    public List<String> getItemList16() {
        return itemList16;
    }

    public List<String> getItemList17() {
        return itemList17;
    }

    /**
     * A mutable staging object. Each setter keeps the caller's reference unconverted and returns
     * this for chaining. Calling a setter twice for one slot keeps only the last list, and any
     * slot never set is still null when build() runs.
     */
    public static class Builder {
        private List<String> itemList1;
        private List<String> itemList2;
        private List<String> itemList3;
        private List<String> itemList4;
        private List<String> itemList5;
        private List<String> itemList6;
        private List<String> itemList7;
        private List<String> itemList8;
        private List<String> itemList9;
        private List<String> itemList10;
        private List<String> itemList11;
        private List<String> itemList12;
        private List<String> itemList13;
        private List<String> itemList14;
        private List<String> itemList15;
        private List<String> itemList16;
        private List<String> itemList17;

        public Builder setItemList1(List<String> itemList1) {
            this.itemList1 = itemList1;
            return this;
        }

        public Builder setItemList2(List<String> itemList2) {
            this.itemList2 = itemList2;
            return this;
        }

        public Builder setItemList3(List<String> itemList3) {
            this.itemList3 = itemList3;
            return this;
        }

        public Builder setItemList4(List<String> itemList4) {
            this.itemList4 = itemList4;
            return this;
        }

        public Builder setItemList5(List<String> itemList5) {
            this.itemList5 = itemList5;
            return this;
        }

        public Builder setItemList6(List<String> itemList6) {
            this.itemList6 = itemList6;
            return this;
        }

        public Builder setItemList7(List<String> itemList7) {
            this.itemList7 = itemList7;
            return this;
        }

        public Builder setItemList8(List<String> itemList8) {
            this.itemList8 = itemList8;
            return this;
        }

        public Builder setItemList9(List<String> itemList9) {
            this.itemList9 = itemList9;
            return this;
        }

        public Builder setItemList10(List<String> itemList10) {
            this.itemList10 = itemList10;
            return this;
        }

        public Builder setItemList11(List<String> itemList11) {
            this.itemList11 = itemList11;
            return this;
        }

        public Builder setItemList12(List<String> itemList12) {
            this.itemList12 = itemList12;
            return this;
        }

        public Builder setItemList13(List<String> itemList13) {
            this.itemList13 = itemList13;
            return this;
        }

        public Builder setItemList14(List<String> itemList14) {
            this.itemList14 = itemList14;
            return this;
        }

        public Builder setItemList15(List<String> itemList15) {
            this.itemList15 = itemList15;
            return this;
        }

        public Builder setItemList16(List<String> itemList16) {
            this.itemList16 = itemList16;
            return this;
        }

        public Builder setItemList17(List<String> itemList17) {
            this.itemList17 = itemList17;
            return this;
        }

        /**
         * Each call creates a new StringLists from the current slots, so one Builder can produce
         * several instances. Conversion happens only here, so a list changed after its setter call
         * but before build() is converted in its changed state.
         */
        public StringLists build() {
            return new StringLists(itemList1, itemList2, itemList3,
                    itemList4, itemList5, itemList6, itemList7, itemList8,
                    itemList9, itemList10, itemList11, itemList12, itemList13,
                    itemList14, itemList15, itemList16, itemList17);
        }
    }
}
