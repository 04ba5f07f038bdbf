/*
 * Pulls meter data from a remote platform by HTTP POST, parses each JSON reply with fastjson and
 * maps its data array into Account or Node objects. Each sync method returns a list only when the
 * reply's code equals REQUEST_SUCCESS; any other code yields null. Groups become nodes of type 4
 * and meters become nodes of type 5, linked by parent id, so groups and meters together form one
 * tree. updateNowData instead sends a signed request and hands back the raw reply text.
 */
package com.velsadex.gdele.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velsadex.gdele.pojo.Account;
import com.velsadex.gdele.pojo.Node;

import java.util.ArrayList;
import java.util.List;

public class DataSyncUtil {

    //电表平台地址，可由系统属性 meter.url 指定
    private static final String BASE_URL=System.getProperty("meter.url","http://203.0.113.10:8666");
    /**
     * The endpoints are fixed when the class loads, so setting meter.url after that has no effect.
     */
    private static final String NODE_URL=BASE_URL+"/node";
    private static final String GROUP_URL=BASE_URL+"/group";
    private static final String NOW_DATA_URL=BASE_URL+"/nowdata";
    private static final String UPDATE_DATA_URL=BASE_URL+"/update";

    private static final String PRIVATE_KEY="YOUR_SIGN_KEY";

    /**
     * Builds the body in a fixed field order, then appends sign, an MD5 of that exact body
     * followed by PRIVATE_KEY. Changing the field order or the values changes the signature the
     * platform has to match.
     */
    public static String updateNowData(String type,String account, String nodeId){
        String params="type="+type;
        params+="&account="+account;
        params+="&nodeId="+nodeId;
        // For example, the text hashed is type=1&account=a&nodeId=3 with the key appended; sign
        // itself is not part of the hashed text.
        params+="&sign="+ MD5Encode.encode(params+PRIVATE_KEY);
        return HttpRequest.sendPost(UPDATE_DATA_URL,params);
    }


    /**
     * Posts an empty body and builds one Account per data item. An empty data array gives an empty
     * list, not null.
     */
    public static List<Account> syncNowData(){
        String res=HttpRequest.sendPost(NOW_DATA_URL,"");
        JSONObject nowDataJson=JSONObject.parseObject(res);
        int code=nowDataJson.getInteger("code");
        List<Account> accounts=null;
        if(code==AppResCode.REQUEST_SUCCESS){//同步成功
            accounts=new ArrayList<>();
            JSONArray data=nowDataJson.getJSONArray("data");
            for (int i=0;i< data.size();i++){
                JSONObject item=data.getJSONObject(i);
                String uSTNO=item.getString("uSTNO");
                int AmmeterNodeID=item.getInteger("AmmeterNodeID");
                String szName=item.getString("szName");
                double SurplusData=item.getDouble("SurplusData");
                double nowCurrentData=item.getDouble("nowCurrentData");
                //封装成对象
                Account account=new Account();
                // The meter node id serves as both the account id and the node id, which ties each
                // account to the type-5 node of the same id built by syncNodeData.
                account.setAid(AmmeterNodeID);
                account.setAname(szName);
                account.setNid(AmmeterNodeID);
                account.setAddress(uSTNO);
                account.setAccount(SurplusData);
                account.setUsed(nowCurrentData);
                account.setSync(2);
                accounts.add(account);
            }
        }

        return accounts;
    }

    //返回null表示同步数据失败
    public static List<Node> syncNodeData(){
        String res=HttpRequest.sendPost(NODE_URL,"");
        JSONObject nodeJson=JSONObject.parseObject(res);
        int code=nodeJson.getInteger("code");
        List<Node> nodes=null;
        if(code==AppResCode.REQUEST_SUCCESS){//同步成功
            nodes=new ArrayList<>();
            JSONArray data=nodeJson.getJSONArray("data");
            for (int i=0;i< data.size();i++){
                JSONObject item=data.getJSONObject(i);
                int NodeID=item.getInteger("NodeID");
                int GroupID=item.getInteger("GroupID");
                String szName=item.getString("szName");
                String TypeID=item.getString("TypeID");
                //封装成对象
                Node node=new Node();
                node.setNid(NodeID);
                node.setName(szName);
                node.setPid(GroupID);
                node.setCode(TypeID);
                node.setNtype(5);
                nodes.add(node);
            }
        }

        return nodes;
    }

    /**
     * Works like syncNodeData but for groups: nid is GroupID, pid is ParentID and ntype is 4.
     */
    public static List<Node> syncGroupData(){
        String res=HttpRequest.sendPost(GROUP_URL,"");
        JSONObject groupJson=JSONObject.parseObject(res);
        int code=groupJson.getInteger("code");
        List<Node> nodes=null;
        if(code==AppResCode.REQUEST_SUCCESS){//同步成功
            nodes=new ArrayList<>();
            JSONArray data=groupJson.getJSONArray("data");
            for (int i=0;i< data.size();i++){
                JSONObject item=data.getJSONObject(i);
                int ParentID=item.getInteger("ParentID");
                int GroupID=item.getInteger("GroupID");
                String szName=item.getString("szName");
                //封装成对象
                Node node=new Node();
                node.setNid(GroupID);
                node.setName(szName);
                node.setPid(ParentID);
                node.setNtype(4);
                nodes.add(node);
            }
        }
        return nodes;
    }

}
