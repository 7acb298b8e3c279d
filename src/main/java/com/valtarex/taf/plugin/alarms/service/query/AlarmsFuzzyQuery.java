/*
 * Answers paged alarm fuzzy queries by first counting the alarms that match the exact filters from
 * QueryBuilder and then choosing a strategy. At or below 6000 matches it calls the look-up service
 * directly. Above that, it runs the splice and look-up services at the same time on a thread pool.
 * When the look-up task finishes, it cancels the splice future. The splice result is preferred,
 * and the look-up result is used whenever getting the splice result throws. Each worker thread is
 * given the caller's Spring locale context before it queries.
 */
package com.valtarex.taf.plugin.alarms.service.query;

import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.http.HttpStatus;

/**
 * <p>
 *     alarm模糊查询服务
 * </p>
 *
 */
public class AlarmsFuzzyQuery {

    // 日志记录
    private final static Logger LOGGER = LoggerFactory.getLogger(AlarmsFuzzyQuery.class);

    // 默认竞态查询机制阈值
    private final static int MIN_ALARMS_COUNT = 6000;
    // alarm查询
    private final static String ALARMS_SERVICE = "alarms";

    /**
     * Resolves the "alarms" domain service, which is used only for the pre-count in
     * decisionPolicy.
     */
    private DomainServiceFactory factory;
    private AlarmLookUpQueryService alarmLookUpQueryService;
    private AlarmSpliceQueryService alarmSpliceQueryService;

    /**
     * A cached pool creates threads on demand, and each competitive query submits two tasks to it.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    public AlarmsFuzzyQuery(DomainServiceFactory factory,
                            AlarmLookUpQueryService alarmLookUpQueryService, AlarmSpliceQueryService alarmSpliceQueryService) {
        this.factory = factory;
        this.alarmLookUpQueryService = alarmLookUpQueryService;
        this.alarmSpliceQueryService = alarmSpliceQueryService;
    }

    /**
     * Any policy other than COMPETITIVE_QUERY goes to the default branch, so NORMAL_QUERY is a
     * single synchronous look-up query.
     */
    public ObjectNode query(PagingQueryParams params) {
        ObjectNode node;
        switch (decisionPolicy(params)) {
            case COMPETITIVE_QUERY:
                node = competitiveQuery(params);
                break;
            default:
                node = alarmLookUpQueryService.query(params);
                break;
        }
        return node;
    }

    /**
     * Counts with the exact criteria only (time range, severity, state), never with the fuzzy
     * text, so the count is an upper bound on what the fuzzy query can return. For example, 6000
     * matches gives NORMAL_QUERY and 6001 gives COMPETITIVE_QUERY.
     */
    private FuzzyQueryPolicy decisionPolicy(PagingQueryParams params) {
        DomainService alarmsService = factory.get(ALARMS_SERVICE);

        Filter alarmsFilter = new Filter();
        List<Criteria> andCriteria = new ArrayList<>();
        QueryBuilder.precisionFilter(andCriteria, params);
        // The criteria are ANDed and serialized to a query string for Filter. The list is never
        // empty, because QueryBuilder always adds alarmState.
        alarmsFilter.setQuery(new Criteria()
                .andOperator(andCriteria.toArray(new Criteria[0]))
                .getCriteriaObject().toString());
        long alarmsFilteredCount = alarmsService.count(alarmsFilter);

        if (alarmsFilteredCount <= MIN_ALARMS_COUNT) {
            // 使用普通查询
            return FuzzyQueryPolicy.NORMAL_QUERY;
        }

        // 使用竞态查询
        return FuzzyQueryPolicy.COMPETITIVE_QUERY;
    }

    /**
     * 模糊查询策略
     */
    private enum FuzzyQueryPolicy {

        // 普通查询
        NORMAL_QUERY,

        // 竞态查询
        COMPETITIVE_QUERY
    }

    /**
     * 竞态查询实现方法
     * 1、使用线程池提交所有 alarms 地查询实现
     * 2、优先输出优势查询结果
     */
    private ObjectNode competitiveQuery(PagingQueryParams params) {

        /* 提交查询请求 */

        LocaleContext context = LocaleContextHolder.getLocaleContext();
        // The splice task is built without a competitor, so its finishing cancels nothing.
        Future spliceFuture = executorService
                .submit(new FuzzyQueryTask(alarmSpliceQueryService, params, context));

        // The look-up task holds spliceFuture and cancels it with interruption when its own query
        // completes. A splice that is still running then makes spliceFuture.get() throw
        // CancellationException, and control falls into the catch below.
        Future lookupFuture = executorService
                .submit(new FuzzyQueryTask(alarmLookUpQueryService, params, context, spliceFuture));

        /* 获得查询结果 */
        try {
            // 优先使用拼接查询
            return (ObjectNode) spliceFuture.get();
        } catch (Exception e) {
            // 改用查找查询
            LOGGER.warn("Changed fuzzy query policy");
            // Blocks until the look-up task ends. If it fails or the wait is interrupted, that is
            // wrapped as an HTTP 500 MtpRuntimeException.
            try {
                return (ObjectNode) lookupFuture.get();
            } catch (Exception ex) {
                throw new MtpRuntimeException(ex, HttpStatus.INTERNAL_SERVER_ERROR, "Query failed.");
            }
        }
    }

    /**
     * 自定义模糊查询任务<br>
     * 实现竞态查询
     */
    private class FuzzyQueryTask implements Callable<ObjectNode> {

        /**
         * The future this task cancels after its own query returns. It is null for the splice
         * task.
         */
        private Future competitor;
        private PagingQueryParams params;
        private AbstractAlarmsFuzzyQuery queryService;
        private LocaleContext context;

        /**
         * Used for a task that cancels nothing when it completes.
         */
        FuzzyQueryTask(AbstractAlarmsFuzzyQuery queryService,
                       PagingQueryParams params, LocaleContext context) {
            this.queryService = queryService;
            this.params = params;
            this.context = context;
        }

        FuzzyQueryTask(AbstractAlarmsFuzzyQuery queryService,
                       PagingQueryParams params, LocaleContext context, Future competitor) {

            this(queryService, params, context);
            this.competitor = competitor;
        }

        @Override
        public ObjectNode call() throws Exception {

            // LocaleContextHolder is thread-bound, and pool threads do not inherit the caller's
            // context. It is set here so that locale lookups made during the query see the
            // caller's locale.
            LocaleContextHolder.setLocaleContext(context);

            // If the query throws, no cancellation happens, and the exception reaches the caller
            // of get() as an ExecutionException.
            ObjectNode nodes = queryService.query(params);
            // Exceptions from cancel are swallowed so that a result already computed is still
            // returned.
            try {
                if (competitor != null) {
                    // 取消竞争线程
                    competitor.cancel(true);
                }
            } catch (Exception e) {
                // ignored
            }

            return nodes;
        }
    }
}
