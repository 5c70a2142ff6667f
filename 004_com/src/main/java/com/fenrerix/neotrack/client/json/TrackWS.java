package com.fenrerix.neotrack.client.json;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.locservice.dto.LocationLayer;
import com.fenrerix.locservice.dto.LocationLayerData;
import com.fenrerix.neotrack.dto.ActivityInfo;
import com.fenrerix.neotrack.dto.CountedResourcePayload;
import com.fenrerix.neotrack.dto.OperationLog;
import com.fenrerix.neotrack.dto.PermissionDescription;
import com.fenrerix.neotrack.dto.PermissionsInfo;
import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TCreditUsage;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TDocument;
import com.fenrerix.neotrack.dto.TEvent;
import com.fenrerix.neotrack.dto.TFrameFilter;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TMediaFrame;
import com.fenrerix.neotrack.dto.TMediaInfo;
import com.fenrerix.neotrack.dto.TMediaRange;
import com.fenrerix.neotrack.dto.TMessage;
import com.fenrerix.neotrack.dto.TReleases;
import com.fenrerix.neotrack.dto.TServiceAlert;
import com.fenrerix.neotrack.dto.TTicket;
import com.fenrerix.neotrack.dto.TTransfer;
import com.fenrerix.neotrack.dto.TUsageGrid;
import com.fenrerix.neotrack.dto.UserLog;

/**
 * The tracking web service over JSON-RPC: the TrackService methods with the session as first
 * parameter (same parameter types, as ConnexionWatcher looks them up by type), plus the
 * session calls.
 */
public interface TrackWS {
	Map<String, String> getServerInfo();
	WsLoginResult login(String ticket, String ticketKey, String lang, String client, String version);
	void logout(WsSession session);
	boolean checkSession(WsSession session);
	Map<String, String> getSessionInfo(WsSession session);
	LocationLayer[] getAvailableLayers(WsSession session);
	/** Waits for events of the session; an empty list when none came before the server's timeout. */
	List<TEvent> getEvents(WsSession session, String filter);
	List<LocationInfo> resolveLocationsWithFlags(WsSession session, List<LocationInfo> locations, int flags);

	void abortTransfer(WsSession session, String moduleId, String transferId);
	void addDocument(WsSession session, TDocument document);
	void cancelConfiguration(WsSession session, String moduleId);
	int countItems(WsSession session, String parentId, TItem template);
	void deleteFrames(WsSession session, String moduleId, String[] frameIds);
	void deleteFramesRange(WsSession session, String moduleId, Date from, Date to, boolean media);
	void deleteItem(WsSession session, String itemId);
	void deleteMediaFrames(WsSession session, String moduleId, Date from, Date to, boolean audio, boolean video);
	void destroyDeletedFrames(WsSession session, String moduleId);
	TTicket fetchTicket(WsSession session, String moduleId);
	List<TItem> findItemsCriteria(WsSession session, String field, String value);
	List<ActivityInfo> getActivitySince(WsSession session, String itemId, Date since);
	List<TServiceAlert> getAlerts(WsSession session, String itemId);
	List<TItem> getAllItems(WsSession session, String parentId, TItem template, boolean childrenOnly);
	List<PermissionDescription> getAllPermissions(WsSession session);
	String[][] getAreas(WsSession session, String name, double[] center, double radius, int limit, long areaId, boolean withGeometry, int flags);
	TConfiguration getConfiguration(WsSession session, String configurationId);
	CountedResourcePayload getCountedResource(WsSession session, int type, String key, Map<String, String> params);
	List<TCreditUsage> getCreditUsage(WsSession session, String creditId, String itemId);
	TDocument getDocument(WsSession session, String key);
	List<String> getDocumentKeys(WsSession session);
	Map<String, TDocument> getDocuments(WsSession session, List<String> keys);
	TDataFrame getFrame(WsSession session, String moduleId, String frameId);
	int getFrameCount(WsSession session, String moduleId, Date from, Date to, boolean full);
	List<TDataFrame> getFrameList(WsSession session, String moduleId, List<String> frameIds, boolean deleted, int flags);
	List<TDataFrame> getFrames(WsSession session, String moduleId, Date from, Date to, int limit, boolean full, boolean chronological, TFrameFilter filter);
	List<LocationInfo> getGeocodedCandidates(WsSession session, LocationInfo location);
	TItem getItem(WsSession session, String itemId);
	Map<String, String> getItemAttributes(WsSession session, String itemId);
	Map<String, TItem> getItems(WsSession session, String[] itemIds);
	Map<String, Map<String, String>> getItemsAttributes(WsSession session, String[] itemIds);
	Map<String, TItemInfo> getItemsInfo(WsSession session, String[] itemIds, boolean withChildren, boolean subtree);
	Map<String, List<LocationLayerData>> getLayerTiles(WsSession session, String[] tiles);
	List<TMediaFrame> getMediaFrames(WsSession session, String moduleId, Date from, Date to, int maxCount, boolean withContent, boolean descending, int type);
	TMediaInfo getMediaInfo(WsSession session, String moduleId, Date date, boolean before, boolean withContent, int type);
	List<TMediaRange> getMediaRanges(WsSession session, String moduleId, Date from, long duration, int type, boolean merge);
	ActivityInfo getModuleActivity(WsSession session, String moduleId);
	Map<String, String[][]> getMultiTable(WsSession session, String[] moduleIds, String[] fields, Date from, Date to, int limit, boolean full, boolean chronological, TFrameFilter filter);
	List<OperationLog> getOperationLog(WsSession session, int count);
	List<OperationLog> getOperationLogRange(WsSession session, Date from, Date to);
	PermissionsInfo[] getPermissionsGrid(WsSession session, String userId);
	List<ActivityInfo> getRecentActivity(WsSession session, String itemId, int count);
	List<TReleases> getReleases(WsSession session, String moduleId);
	List<TItem> getSubItems(WsSession session, String parentId);
	String[][] getTable(WsSession session, String[] moduleIds, String[] fields, Date from, Date to, int limit, boolean full, boolean chronological, TFrameFilter filter);
	TTransfer getTransfer(WsSession session, String moduleId, String transferId);
	List<TTransfer> getTransferHistory(WsSession session, String moduleId);
	List<TUsageGrid> getUsageData(WsSession session, int startMonth, int endMonth, String itemId, String mode);
	List<UserLog> getUserLog(WsSession session, int count);
	List<UserLog> getUserLogRange(WsSession session, Date from, Date to);
	PermissionsInfo getUserPermissions(WsSession session, String userId);
	boolean givebackItem(WsSession session, String itemId);
	void importEncryptedFrames(WsSession session, String moduleId, byte[] data);
	void importFrames(WsSession session, String moduleId, TDataFrame[] frames);
	void logOperation(WsSession session, String operation, String details);
	void markFrame(WsSession session, String moduleId, String frameId, boolean mark);
	TItem newDefaultItem(WsSession session, TItem template);
	TItem newItem(WsSession session, TItem item);
	void newTransfer(WsSession session, String moduleId, TTransfer transfer);
	TConfiguration postConfiguration(WsSession session, String moduleId, Map<String, String> values);
	void postMessages(WsSession session, TMessage[] messages);
	Map<String, Map<String, String>> queryItemsStatus(WsSession session, String[] itemIds, String query);
	void removeDocument(WsSession session, String key);
	List<TItem> searchItems(WsSession session, String pattern, String parentId);
	List<TItem> searchItemsAdvanced(WsSession session, String[] criteria, String parentId, String className, boolean recursive);
	void setItemLocation(WsSession session, String itemId, String parentId, int order);
	void setPermissionsGrid(WsSession session, String userId, PermissionsInfo[] grid);
	void setUserPermissions(WsSession session, String userId, PermissionsInfo permissions);
	void unblockUser(WsSession session, String userId);
	void undeleteFrames(WsSession session, String moduleId, String[] frameIds);
	void undeleteFramesRange(WsSession session, String moduleId, Date from, Date to, boolean media);
	boolean updateItem(WsSession session, TItem item);
	void updateItemAttributes(WsSession session, String itemId, Map<String, String> attributes);
	TTicket updateTicket(WsSession session, TTicket ticket);
	void updateTransfer(WsSession session, String moduleId, TTransfer transfer);
}
