package com.fenrerix.neotrack.client;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenrerix.locservice.dto.LocationInfo;
import com.fenrerix.locservice.dto.LocationLayerData;
import com.fenrerix.neotrack.dto.*;

/**
 * The tracking service as the client calls it. TrackGWRequest wraps it in a proxy that
 * forwards each call to the TrackWS method of the same name, with the session first.
 * Failures come as TrackServiceException.
 */
public interface TrackService {
	void abortTransfer(String moduleId, String transferId);
	void addDocument(TDocument document);
	void cancelConfiguration(String moduleId);
	int countItems(String parentId, TItem template);
	void deleteFrames(String moduleId, String[] frameIds);
	void deleteFramesRange(String moduleId, Date from, Date to, boolean media);
	void deleteItem(String itemId);
	void deleteMediaFrames(String moduleId, Date from, Date to, boolean audio, boolean video);
	void destroyDeletedFrames(String moduleId);
	TTicket fetchTicket(String moduleId);
	List<TItem> findItemsCriteria(String field, String value);
	List<ActivityInfo> getActivitySince(String itemId, Date since);
	List<TServiceAlert> getAlerts(String itemId);
	List<TItem> getAllItems(String parentId, TItem template, boolean childrenOnly);
	List<PermissionDescription> getAllPermissions();
	String[][] getAreas(String name, double[] center, double radius, int limit, long areaId, boolean withGeometry, int flags);
	TConfiguration getConfiguration(String configurationId);
	CountedResourcePayload getCountedResource(int type, String key, Map<String, String> params);
	List<TCreditUsage> getCreditUsage(String creditId, String itemId);
	TDocument getDocument(String key);
	List<String> getDocumentKeys();
	Map<String, TDocument> getDocuments(List<String> keys);
	TDataFrame getFrame(String moduleId, String frameId);
	int getFrameCount(String moduleId, Date from, Date to, boolean full);
	List<TDataFrame> getFrameList(String moduleId, List<String> frameIds, boolean deleted, int flags);
	List<TDataFrame> getFrames(String moduleId, Date from, Date to, int limit, boolean full, boolean chronological, TFrameFilter filter);
	List<LocationInfo> getGeocodedCandidates(LocationInfo location);
	TItem getItem(String itemId);
	Map<String, String> getItemAttributes(String itemId);
	Map<String, TItem> getItems(String[] itemIds);
	Map<String, Map<String, String>> getItemsAttributes(String[] itemIds);
	Map<String, TItemInfo> getItemsInfo(String[] itemIds, boolean withChildren, boolean subtree);
	Map<String, List<LocationLayerData>> getLayerTiles(String[] tiles);
	List<TMediaFrame> getMediaFrames(String moduleId, Date from, Date to, int maxCount, boolean withContent, boolean descending, int type);
	TMediaInfo getMediaInfo(String moduleId, Date date, boolean before, boolean withContent, int type);
	List<TMediaRange> getMediaRanges(String moduleId, Date from, long duration, int type, boolean merge);
	ActivityInfo getModuleActivity(String moduleId);
	Map<String, String[][]> getMultiTable(String[] moduleIds, String[] fields, Date from, Date to, int limit, boolean full, boolean chronological, TFrameFilter filter);
	List<OperationLog> getOperationLog(int count);
	List<OperationLog> getOperationLogRange(Date from, Date to);
	PermissionsInfo[] getPermissionsGrid(String userId);
	List<ActivityInfo> getRecentActivity(String itemId, int count);
	List<TReleases> getReleases(String moduleId);
	List<TItem> getSubItems(String parentId);
	String[][] getTable(String[] moduleIds, String[] fields, Date from, Date to, int limit, boolean full, boolean chronological, TFrameFilter filter);
	TTransfer getTransfer(String moduleId, String transferId);
	List<TTransfer> getTransferHistory(String moduleId);
	List<TUsageGrid> getUsageData(int startMonth, int endMonth, String itemId, String mode);
	List<UserLog> getUserLog(int count);
	List<UserLog> getUserLogRange(Date from, Date to);
	PermissionsInfo getUserPermissions(String userId);
	boolean givebackItem(String itemId);
	void importEncryptedFrames(String moduleId, byte[] data);
	void importFrames(String moduleId, TDataFrame[] frames);
	void logOperation(String operation, String details);
	void markFrame(String moduleId, String frameId, boolean mark);
	TItem newDefaultItem(TItem template);
	TItem newItem(TItem item);
	void newTransfer(String moduleId, TTransfer transfer);
	TConfiguration postConfiguration(String moduleId, Map<String, String> values);
	void postMessages(TMessage[] messages);
	Map<String, Map<String, String>> queryItemsStatus(String[] itemIds, String query);
	void removeDocument(String key);
	List<LocationInfo> resolveLocations(List<LocationInfo> locations, int flags);
	List<TItem> searchItems(String pattern, String parentId);
	List<TItem> searchItemsAdvanced(String[] criteria, String parentId, String className, boolean recursive);
	void setItemLocation(String itemId, String parentId, int order);
	void setPermissionsGrid(String userId, PermissionsInfo[] grid);
	void setUserPermissions(String userId, PermissionsInfo permissions);
	void unblockUser(String userId);
	void undeleteFrames(String moduleId, String[] frameIds);
	void undeleteFramesRange(String moduleId, Date from, Date to, boolean media);
	boolean updateItem(TItem item);
	void updateItemAttributes(String itemId, Map<String, String> attributes);
	TTicket updateTicket(TTicket ticket);
	void updateTransfer(String moduleId, TTransfer transfer);
}
