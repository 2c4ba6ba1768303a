/*
 * Holds one page of a transaction listing: a summary block (AnalysisBean), the list of
 * TransactionBean rows, and a PaginationBean that says where the page sits. The outer class and
 * both nested classes are plain mutable holders with getters and setters, so nothing here checks
 * or converts a value. Every count, amount, row number and flag in the nested beans is kept as
 * text, and whoever reads them has to parse it.
 */
package co.pelvozo.pay.bean;

import java.util.List;

public class TransactionList {
    //交易分析对象
    private AnalysisBean analysis;
    //交易列表
    private List<TransactionBean> data;
    //分页
    private PaginationBean pagination;

    public AnalysisBean getAnalysis() {
        return analysis;
    }

    /**
     * Returns the list reference that was set, or null if setData was never called; no copy is
     * made.
     */
    public List<TransactionBean> getData() {
        return data;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public void setAnalysis(AnalysisBean analysis) {
        this.analysis = analysis;
    }

    /**
     * Stores the caller's list itself, so a later change made through either reference is seen by
     * both.
     */
    public void setData(List<TransactionBean> data) {
        this.data = data;
    }

    public void setPagination(PaginationBean pagination) {
        this.pagination = pagination;
    }

    /**
     * Static nested, so it can be created without an outer TransactionList. Its count and both
     * amounts are Strings, so summing or comparing them needs an explicit parse first.
     */
    public static class AnalysisBean{
        //交易笔数
        private String order_count;
        //交易金额
        private String paid_fee;
        //退款金额
        private String refund_fee;

        public String getOrder_count() {
            return order_count;
        }

        public String getPaid_fee() {
            return paid_fee;
        }

        public String getRefund_fee() {
            return refund_fee;
        }

        public void setOrder_count(String order_count) {
            this.order_count = order_count;
        }

        public void setPaid_fee(String paid_fee) {
            this.paid_fee = paid_fee;
        }

        public void setRefund_fee(String refund_fee) {
            this.refund_fee = refund_fee;
        }
    }

    /**
     * Static nested holder for paging data. Every field is a String, including the yes/no flags
     * hasNextPage and hasPrePage and all row and page numbers, so a caller must parse them before
     * doing arithmetic or tests. A null field means that value was never set.
     */
    public static class PaginationBean{
        private String endRow;
        private String firstPage;
        private String hasNextPage;
        private String hasPrePage;
        private String lastPage;
        private String limit;
        private String nextPage;
        private String offset;
        private String page;
        private String prePage;
        private String startRow;
        private String totalCount;
        private String totalPages;

        public String getEndRow() {
            return endRow;
        }

        public String getFirstPage() {
            return firstPage;
        }

        /**
         * Returns raw text, not a boolean, so the caller must compare it against the expected text
         * rather than test it directly.
         */
        public String getHasNextPage() {
            return hasNextPage;
        }

        public String getHasPrePage() {
            return hasPrePage;
        }

        public String getLastPage() {
            return lastPage;
        }

        public String getLimit() {
            return limit;
        }

        public String getNextPage() {
            return nextPage;
        }

        public String getOffset() {
            return offset;
        }

        public String getPage() {
            return page;
        }

        public String getPrePage() {
            return prePage;
        }

        public String getStartRow() {
            return startRow;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public String getTotalPages() {
            return totalPages;
        }

        public void setEndRow(String endRow) {
            this.endRow = endRow;
        }

        public void setFirstPage(String firstPage) {
            this.firstPage = firstPage;
        }

        public void setHasNextPage(String hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

        public void setHasPrePage(String hasPrePage) {
            this.hasPrePage = hasPrePage;
        }

        public void setLastPage(String lastPage) {
            this.lastPage = lastPage;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setNextPage(String nextPage) {
            this.nextPage = nextPage;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setPrePage(String prePage) {
            this.prePage = prePage;
        }

        public void setStartRow(String startRow) {
            this.startRow = startRow;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }

        public void setTotalPages(String totalPages) {
            this.totalPages = totalPages;
        }
    }
}
