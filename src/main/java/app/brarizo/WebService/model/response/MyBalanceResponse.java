/*
 * Holds a balance reply. Three amounts arrive as text under the "Balance" key, and the nested
 * class turns them into doubles or two-decimal display strings, counting empty text as zero. A
 * Paging object comes with them for paged results.
 */
package app.brarizo.WebService.model.response;

import android.text.TextUtils;

import app.brarizo.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MyBalanceResponse extends RootResponse {

    /**
     * Amounts stay as the server's strings, and each getter parses them again on every call. The
     * available, held and total values are kept separately and are not checked against each other.
     */
    public class Balance {

            private String AvailableBalance;
        private String HeldBalance;
        private  String TotalBalance;
        public String getAvailableBalance() {
            return AvailableBalance;
        }

        public void setAvailableBalance(String availableBalance) {
            AvailableBalance = availableBalance;
        }

        /**
         * Null or empty text gives 0.0. Any other text goes to Double.parseDouble, so "12.5" gives
         * 12.5 and non-numeric text throws NumberFormatException.
         */
        public Double getAvailableBalanceDouble(){

                if (AvailableBalance == null || TextUtils.isEmpty(AvailableBalance)){
                    return 0.0;
                }else {
                    return Double.parseDouble(AvailableBalance);
                }

        }

        /**
         * Always two decimals with a dot, whatever the device locale. For example, "12.5" becomes
         * "12.50", and null or empty text becomes "0.00".
         */
        public String getAvailableBalanceString(){

            if (TextUtils.isEmpty(AvailableBalance)){
                return  String.format(Locale.ENGLISH,"%.2f",0.0);
            }else {
                return  String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(AvailableBalance));
            }

        }
        /**
         * Follows the same rule as the available amount: English locale, two decimals, and "0.00"
         * when empty.
         */
        public String getHeldBalanceString(){

            if (TextUtils.isEmpty(HeldBalance)){
                return  String.format(Locale.ENGLISH,"%.2f",0.0);
            }else {
                return  String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(HeldBalance));
            }

        }
        public String getTotalBalanceString(){

            if (TextUtils.isEmpty(TotalBalance)){
                return  String.format(Locale.ENGLISH,"%.2f",0.0);
            }else {
                return  String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(TotalBalance));
            }

        }


        public String getHeldBalance() {
            return HeldBalance;
        }

        public void setHeldBalance(String heldBalance) {
            HeldBalance = heldBalance;
        }

        public String getTotalBalance() {
            return TotalBalance;
        }

        public void setTotalBalance(String totalBalance) {
            TotalBalance = totalBalance;
        }
    }

    /**
     * Gson fills this from the "Balance" key. The field has the same name as its type, which is
     * why the getter and setter name the type in full.
     */
    @SerializedName("Balance")
    Balance Balance;

    public MyBalanceResponse.Balance getBalance() {
        return Balance;
    }

    public void setBalance(MyBalanceResponse.Balance balance) {
        Balance = balance;
    }

    public Paging paging;

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
