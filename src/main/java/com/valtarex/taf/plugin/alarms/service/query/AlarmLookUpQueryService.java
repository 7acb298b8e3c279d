package com.valtarex.taf.plugin.alarms.service.query;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.TafI18n;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.alarms.model.PagingQueryParams;
import com.valtarex.taf.plugin.alarms.service.AlarmAssemblyService;
import com.valtarex.taf.plugin.alarms.util.HandlerHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;

public class AlarmLookUpQueryService extends AbstractAlarmsFuzzyQuery{
    private DomainServiceFactory factory;
    private AlarmAssemblyService alarmAssemblyService;

    public AlarmLookUpQueryService(DomainServiceFactory factory, AlarmAssemblyService alarmAssemblyService, TafI18n tafI18n) {
        super(tafI18n);
        this.factory = factory;
        this.alarmAssemblyService = alarmAssemblyService;
    }

    @Override
    public ObjectNode query(PagingQueryParams pagingQueryParams) {
        ObjectNode pageNode = JsonUtil.createObjectNode();
        //Query the total amount of data
        //The total amount of data queried directly from the database and the query of the data are implemented serially
        // and cannot be called in parallel
        //So this is loaded multithreadedly
        LocaleContext localeContext = LocaleContextHolder.getLocaleContext();
        // The count and the page query run at the same time on two threads. The locale is copied
        // into the worker thread because the holder is thread-local, and the count's name filter
        // depends on the language.
        Thread thread = new Thread(()->{
            LocaleContextHolder.setLocaleContext(localeContext);
            pageNode.put("count",count(pagingQueryParams));
        });
        // A failure of the count is kept and thrown on the calling thread after the join.
        Throwable[] countFailure = new Throwable[1];
        thread.setUncaughtExceptionHandler((t, e) -> countFailure[0] = e);
        thread.start();

        // This runs on the calling thread while the count runs; it is set on pageNode after the
        // join, so the two threads never write into pageNode at once.
        JsonNode alarms = queryAlarms(pagingQueryParams);
        try {
            // The join must come before the return so that "count" is present in the result. If
            // the wait is interrupted, the request fails instead of returning without a count.
            thread.join();
        } catch (InterruptedException e) {
            throw new MtpRuntimeException(e, HttpStatus.INTERNAL_SERVER_ERROR,null);
        }
        if (countFailure[0] != null) {
            throw new MtpRuntimeException(countFailure[0], HttpStatus.INTERNAL_SERVER_ERROR,null);
        }
        pageNode.set("alarms",alarms);
        return pageNode;
    }

    private JsonNode queryAlarms(PagingQueryParams pagingQueryParams){
        DomainService alarmsService = factory.get("alarms");
        ArrayNode queryPipeline = generateQueryPipeline(pagingQueryParams);
        return processAlarmNodes(alarmsService.aggregate(queryPipeline));
    }

    private int count(PagingQueryParams pagingQueryParams){
        DomainService alarmsService = factory.get("alarms");
        ArrayNode countPipeline = generateCountPipeline(pagingQueryParams);
        ArrayNode countNode = alarmsService.aggregate(countPipeline);
        // When nothing matches, $count emits no document at all, so an empty result means zero.
        if(countNode.size()!=0){
            return  countNode.get(0).path("count").asInt();
        }
        return 0;
    }

    private ArrayNode generateQueryPipeline(PagingQueryParams pagingQueryParams){
        ArrayNode pipeline = JsonUtil.createArrayNode();
        //Sort by corresponding field
        pipeline.add(generateSortNode(pagingQueryParams));
        //Precise matching conditions, including matching status, start time and end time
        pipeline.add(generatePrecisionMatchNode(pagingQueryParams));
        //Join query
        pipeline.add(generateLookupNode(pagingQueryParams));
        //Fuzzy query
        pipeline.add(generateFuzzyMatchNode(pagingQueryParams));
        //Skip a certain number of results
        pipeline.add(generateSkipNode(pagingQueryParams));
        //Limit the number of results
        pipeline.add(generateLimitNode(pagingQueryParams));
        //Project query results
        pipeline.add(generateProjectNode());
        return pipeline;
    }

    private ArrayNode generateCountPipeline(PagingQueryParams pagingQueryParams){
        ArrayNode pipeline = JsonUtil.createArrayNode();
        //Precise matching conditions, including matching status, start time and end time
        pipeline.add(generatePrecisionMatchNode(pagingQueryParams));
        //Join query
        pipeline.add(generateLookupNode(pagingQueryParams));
         //Fuzzy query
        pipeline.add(generateFuzzyMatchNode(pagingQueryParams));
        // The maximum number of results
        pipeline.add(generateMaxLimitNode(pagingQueryParams));
        //Count the number of query results
        pipeline.add(generateCountNode());
        return pipeline;
    }

    private ObjectNode getNamePattern(String name){
        ObjectNode regexNode = JsonUtil.createObjectNode();
        //Obtain name pattern
        String regex = "^(?i).*"+ Pattern.quote(String.valueOf(name)) + ".*$";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        // Only the pattern text is sent. The compile flag is not carried over, so
        // case-insensitivity relies on the inline (?i).
        regexNode.put("$regex",pattern.pattern());
        return regexNode;
    }
    /**
     * Post-process alarm node
     * @param alarmNodes Alarm node to be processed
     * @return The processed alarm nodes
     */
    private JsonNode processAlarmNodes(ArrayNode alarmNodes){

        for (JsonNode alarmNode : alarmNodes) {
           // Each alarm is modified in place. The cast assumes every element of the aggregate
           // result is a JSON object.
           alarmAssemblyService.processSingleNode((ObjectNode)alarmNode);
        }
        return alarmNodes;
    }

    private ObjectNode generateLookupNode(PagingQueryParams pagingQueryParams){
        //$lookup:        {
        //          from: "<collection to join>",
        //           localField: "<field from the input documents>",
        //           foreignField: "<field from the documents of the "from" collection>",
        //           as: "<output array field>"
        //       }
        ObjectNode result = JsonUtil.createObjectNode();
        ObjectNode lookupNode = result.putObject("$lookup");
        lookupNode.put("from", pagingQueryParams.getForeignSchemaName());
        lookupNode.put("localField",pagingQueryParams.getLocalField());
        lookupNode.put("foreignField",pagingQueryParams.getForeignField());
        lookupNode.put("as",pagingQueryParams.getOutputCollectionName());
        return result;
    }


    private ObjectNode generatePrecisionMatchNode(PagingQueryParams pagingQueryParams) {
        //$match:{
        //    alarmState:<alarm state>,
        //    timestamp:{
        //        $gte:<start time>,
        //       $lte:<end time>
        //            },
        //    alarmSeverityProgrammaticName:<alarm level>
        //       }
        ObjectNode result = JsonUtil.createObjectNode();
        ObjectNode matchNode = result.putObject("$match");
        // alarmState is always part of the match, even when it is null.
        matchNode.put("alarmState", pagingQueryParams.getAlarmState());
        ObjectNode timestamp = null;
        // A timestamp bound is added only when given. Either bound may appear alone, and both go
        // into the same timestamp object.
        if (StringUtils.isNotEmpty(pagingQueryParams.getStartTime())) {
            timestamp = matchNode.putObject("timestamp");
            timestamp.put("$gte", pagingQueryParams.getStartTime());
        }
        if (StringUtils.isNotEmpty(pagingQueryParams.getEndTime())) {
            if(timestamp == null){
                timestamp = matchNode.putObject("timestamp");
            }
            timestamp.put("$lte", pagingQueryParams.getEndTime());
        }
        if (StringUtils.isNotEmpty(pagingQueryParams.getAlarmSeverityProgrammaticName())) {
            matchNode.put("alarmSeverityProgrammaticName", pagingQueryParams.getAlarmSeverityProgrammaticName());
        }
        return result;
    }


    private ObjectNode generateFuzzyMatchNode(PagingQueryParams pagingQueryParams){
        //$match:{
        //    $or:[
        //        { "configurationinstance.displayName":  {
        //                                                "$regex": /^(?i).*<name>.*$/i
        //                                               }
        //         },
        //        {
        //         "configurationinstance.name":        {
        //                                                "$regex": /^(?i).*<name>.*$/i
        //                                             }
        //        },
        //        {
        //         "resourceName": {
        //                           "$regex": /^(?i).*<name>.*$/i
        //                       }
        //        },
        //        {
        //        "data.containerName": {
        //                                "$regex": /^(?i).*<name>.*$/i
        //                               }
        //        }
        //     }
        //]}
        ObjectNode result = JsonUtil.createObjectNode();
        ObjectNode matchNode = result.putObject("$match");
        ArrayNode orArray = matchNode.putArray("$or");
        String outputCollectionName = pagingQueryParams.getOutputCollectionName();
        String name = pagingQueryParams.getName();
        //e.g. configurationinstance.displayName
        generateInstanceMatchNode(orArray,name,outputCollectionName);
        //Match query based on alarm source name resourceName
        ObjectNode deviceNameNode = orArray.addObject();
        deviceNameNode.set("resourceName",getNamePattern(name));
        //Match query based on the data.containerName attribute
        ObjectNode containerNameNode = orArray.addObject();
        containerNameNode.set("data.containerName",getNamePattern(name));
        //If the special alarm type is queried, add the corresponding pair to the condition
        specialProcessForSmartInsight(orArray,name);
        return result;
    }

    /**
     * Build a query el based on the configuration instance
     * @param orArray The array used to put $el, this array should be a $or
     * @param name Query keywords
     * @param outputCollectionName e.g. configurationinstance
     */
    private void generateInstanceMatchNode(ArrayNode orArray,String name,String outputCollectionName){
        //{
        //  $and : [
        //     {$and : [
        //           { "<outputCollectionName>.displayName": { $exists: true } },
        //           { "<outputCollectionName>.displayName": { $ne: "" } }
        //          ]},
        //          {"<outputCollectionName>.displayName":  {
        //                                                "$regex": /^(?i).*<name>.*$/i
        //                                   }
        //           }
        //     ]},
        //  {$and : [
        //           {$or : [
        //                   {"<outputCollectionName>.displayName": { $exists: false }},
        //                   {"<outputCollectionName>.displayName": { $eq: "" }}
        //                   ]},
        //          {
        //                 "<outputCollectionName>.name":        {
        //                                                "$regex": /^(?i).*<name>.*$/i
        //                                             }
        //          }
        //    ]}
        //]}
        ObjectNode displayNameNode = orArray.addObject();
        ArrayNode andNodesForDisplayName = displayNameNode.putArray("$and");
        ObjectNode internalDisplayNameNode = andNodesForDisplayName.addObject();
        ArrayNode internalAndArray = internalDisplayNameNode.putArray("$and");
        ObjectNode existsNode = internalAndArray.addObject();
        // Instances that have a non-empty displayName are matched on displayName only.
        existsNode.putObject(outputCollectionName+".displayName").put("$exists",true);
        ObjectNode notEqualsNode = internalAndArray.addObject();
        notEqualsNode.putObject(outputCollectionName+".displayName").put("$ne", "");
        ObjectNode displayNamePatternNode = andNodesForDisplayName.addObject();
        displayNamePatternNode.set(outputCollectionName+".displayName",getNamePattern(name));

        ObjectNode nameNode = orArray.addObject();
        ArrayNode andNodeForName = nameNode.putArray("$and");
        ObjectNode internalNameNode = andNodeForName.addObject();
        ArrayNode internalOrArray = internalNameNode.putArray("$or");
        ObjectNode notExistsNode = internalOrArray.addObject();
        // Instances without a displayName, or with an empty one, fall back to name in a Chinese
        // environment and to englishName otherwise.
        notExistsNode.putObject(outputCollectionName+".displayName").put("$exists",false);
        ObjectNode equalsNode = internalOrArray.addObject();
        equalsNode.putObject(outputCollectionName+".displayName").put("$eq", "");
        if(HandlerHelper.isChineseEnv()){
            ObjectNode namePatternNode = andNodeForName.addObject();
            namePatternNode.set(outputCollectionName + ".name", getNamePattern(name));
        } else {
            ObjectNode namePatternNode = andNodeForName.addObject();
            namePatternNode.set(outputCollectionName + ".englishName", getNamePattern(name));
        }
    }

    private ObjectNode generateProjectNode(){
        //$project : { configurationinstance : 0 }
        ObjectNode result = JsonUtil.createObjectNode();
        ObjectNode projectNode = result.putObject("$project");
        projectNode.put("configurationinstance",0);
        return result;
    }

    private ObjectNode generateSkipNode(PagingQueryParams pagingQueryParams){
        //$skip: <Number of skips>
        ObjectNode skipNode = JsonUtil.createObjectNode();
        // The skip is computed as a zero-based page number times the page size. For example, page
        // 2 with a limit of 20 skips 40.
        skipNode.put("$skip", pagingQueryParams.getPageNum() * pagingQueryParams.getLimitNum());
        return skipNode;
    }

    private ObjectNode generateMaxLimitNode(PagingQueryParams pagingQueryParams){
        //$limit: <max_num>
        ObjectNode limitNode = JsonUtil.createObjectNode();
        limitNode.put("$limit", pagingQueryParams.getMaxQueryLimit());
        return limitNode;
    }

    private ObjectNode generateLimitNode(PagingQueryParams pagingQueryParams){
        //$limit: <limit_num>
        ObjectNode limitNode = JsonUtil.createObjectNode();
        limitNode.put("$limit", pagingQueryParams.getLimitNum());
        return limitNode;
    }

    private ObjectNode generateSortNode(PagingQueryParams pagingQueryParams){
        //$sort: {<key>: 1|-1}
        String[] sortParams = pagingQueryParams.getSort();
        ObjectNode result = JsonUtil.createObjectNode();
        ObjectNode sortNode = result.putObject("$sort");
        // The last element of the sort array is the direction, and every earlier element is a
        // field key. Any value other than "asc" sorts descending. An empty array throws.
        int sort = sortParams[sortParams.length-1].equals("asc")?1:-1;
        for(int i=0;i<sortParams.length-1;i++){
            sortNode.put(sortParams[i],sort);
        }
        return result;
    }

    private ObjectNode generateCountNode(){
        //$count : 'count'
        ObjectNode countNode = JsonUtil.createObjectNode();
        countNode.put("$count", "count");
        return countNode;
    }

    @Override
    void specialProcessForSmartInsight(Object orArray, String name) {
        String matchedName = getMatchedName(name);
        if (matchedName != null) {
            ObjectNode specialNode = ((ArrayNode) orArray).addObject();
            // The alarm type is matched by regex on its programmatic name, not by equality.
            specialNode.set("alarmTypeProgrammaticName", getNamePattern("t_alm_app_monitorCommLost"));
        }
    }
}
