/*
 * Read model for one order's detail, wrapped in a single DataBean. DataBean holds identifiers,
 * state codes, shipping and address data, a list of purchased lines, float money values, share
 * texts, group counters, a list of group entries each with a nested buyer, and two nested records.
 * Every member is reached through getters only, except currenttime, which also has a setter. All
 * nested classes are static, so each can be created without an enclosing instance.
 */
package com.lorlano.smallstore.bean.order;

import com.lorlano.smallstore.bean.AddressDto;
import com.lorlano.smallstore.bean.OpenShareBean;

import java.util.List;

public class StoreOrderDetailsResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Getters return stored references directly, so lists and nested beans are shared with callers
     * rather than copied; an absent object or list reads null and an absent number 0.
     */
    public static class DataBean {
        private String buyid;
        private int state;
        private int shiptype;
        private String express;
        private String oddNumbers;
        private AddressDto address;
        private String message;
        private String remarks;
        /**
         * Each buyInfors entry carries its own price and number; nothing in this class sums them,
         * so paycount is not derived from this list here.
         */
        private List<BuyInforsBean> buyInfors;
        /**
         * paycount, freight and chonglebao are stored independently; no relation between them is
         * enforced, so any total must be worked out by the caller.
         */
        private float paycount;
        private float freight;
        private float chonglebao;
        private String paytype;
        private String buytime;
        private String title;
        private String shareintro;
        private String shareimg;
        private String shareurl;
        /**
         * totalNumber and leftNumber are two separate counters; this class does not check that
         * leftNumber stays within 0 and totalNumber.
         */
        private int totalNumber;
        private int leftNumber;
        private String currenttime;
        private String endtime;
        private List<GroupsBean> groups;
        private RecordBean record;
        /**
         * record and rebateRecordBean are single nested objects that read null when absent, so
         * callers check them before reading their state or share data.
         */
        private RebateRecordBean rebateRecordBean;

        public String getBuyid() {
            return buyid;
        }

        public int getState() {
            return state;
        }

        public int getShiptype() {
            return shiptype;
        }

        public String getExpress() {
            return express;
        }

        public String getOddNumbers() {
            return oddNumbers;
        }

        public AddressDto getAddress() {
            return address;
        }

        public String getMessage() {
            return message;
        }

        public String getRemarks() {
            return remarks;
        }

        public List<BuyInforsBean> getBuyInfors() {
            return buyInfors;
        }

        public float getPaycount() {
            return paycount;
        }

        public float getFreight() {
            return freight;
        }

        public float getChonglebao() {
            return chonglebao;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getBuytime() {
            return buytime;
        }

        public String getTitle() {
            return title;
        }

        public String getShareintro() {
            return shareintro;
        }

        public String getShareimg() {
            return shareimg;
        }

        public String getShareurl() {
            return shareurl;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        public int getLeftNumber() {
            return leftNumber;
        }

        public String getCurrenttime() {
            return currenttime;
        }

        /**
         * Replaces the stored currenttime string without parsing or validation; it is the only
         * mutator on DataBean, while endtime stays as loaded.
         */
        public void setCurrenttime(String currenttime) {
            this.currenttime = currenttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public List<GroupsBean> getGroups() {
            return groups;
        }

        public RecordBean getRecord() {
            return record;
        }

        public RebateRecordBean getRebateRecordBean() {
            return rebateRecordBean;
        }

        /**
         * One purchased line: imgsmall, product name, a float price and an int number; price times
         * number is not computed here.
         */
        public static class BuyInforsBean {
            private String imgsmall;
            private String product;
            private float price;
            private int number;

            public String getImgsmall() {
                return imgsmall;
            }

            public String getProduct() {
                return product;
            }

            public float getPrice() {
                return price;
            }

            public int getNumber() {
                return number;
            }
        }

        /**
         * One groups entry: its buytime and buyid strings plus the buyer as a nested bean.
         */
        public static class GroupsBean {
            private String buytime;
            private String buyid;
            private BuyerBean buyer;

            public String getBuytime() {
                return buytime;
            }

            public String getBuyid() {
                return buyid;
            }

            public BuyerBean getBuyer() {
                return buyer;
            }

            /**
             * Has the same uid, nickname, avatar, role and memlv names as User, but is a separate
             * read-only type, so building a User from it means copying field by field.
             */
            public static class BuyerBean {
                private int uid;
                private String nickname;
                private String avatar;
                private int role;
                private int memlv;

                public int getUid() {
                    return uid;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getRole() {
                    return role;
                }

                public int getMemlv() {
                    return memlv;
                }
            }
        }

        /**
         * Holds a shareqr string and an OpenShareBean, both null when absent.
         */
        public static class RecordBean {
            private String shareqr;
            private OpenShareBean openShare;

            public String getShareqr() {
                return shareqr;
            }

            public OpenShareBean getOpenShare() {
                return openShare;
            }
        }

        /**
         * Holds only an int state; an absent value reads 0, which cannot be told apart from an
         * explicit 0.
         */
        public static class RebateRecordBean {
            private int state;

            public int getState() {
                return state;
            }
        }
    }
}
