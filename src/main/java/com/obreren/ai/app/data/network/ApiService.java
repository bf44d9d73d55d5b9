package com.obreren.ai.app.data.network;

import com.obreren.ai.app.data.entity.AIRecord;
import com.obreren.ai.app.data.entity.AccountVerifyDto;
import com.obreren.ai.app.data.entity.BatchFilesDto;
import com.obreren.ai.app.data.entity.BleOtaDetail;
import com.obreren.ai.app.data.entity.CheckGooglePayDto;
import com.obreren.ai.app.data.entity.CloudFolderDto;
import com.obreren.ai.app.data.entity.CloudRecord;
import com.obreren.ai.app.data.entity.CommodityList;
import com.obreren.ai.app.data.entity.DeviceDto;
import com.obreren.ai.app.data.entity.DictGroup;
import com.obreren.ai.app.data.entity.EmailSendDto;
import com.obreren.ai.app.data.entity.FeedbackDto;
import com.obreren.ai.app.data.entity.GoogleLoginDto;
import com.obreren.ai.app.data.entity.KnowledgeItemDoc;
import com.obreren.ai.app.data.entity.KnowledgeItemNote;
import com.obreren.ai.app.data.entity.LoginDto;
import com.obreren.ai.app.data.entity.MoveFilesDto;
import com.obreren.ai.app.data.entity.PageDto;
import com.obreren.ai.app.data.entity.PageResult;
import com.obreren.ai.app.data.entity.Preference;
import com.obreren.ai.app.data.entity.RecordDetail;
import com.obreren.ai.app.data.entity.RecordMarkItem;
import com.obreren.ai.app.data.entity.RecordMarkSubmitDto;
import com.obreren.ai.app.data.entity.ResponseData;
import com.obreren.ai.app.data.entity.SaveCustomTemplateDto;
import com.obreren.ai.app.data.entity.SessionQuizReq;
import com.obreren.ai.app.data.entity.SignUpDto;
import com.obreren.ai.app.data.entity.SmsSendDto;
import com.obreren.ai.app.data.entity.TermsInfo;
import com.obreren.ai.app.data.entity.TodoItem;
import com.obreren.ai.app.data.entity.TodoList;
import com.obreren.ai.app.data.entity.TodoReq;
import com.obreren.ai.app.data.entity.TransactionRecord;
import com.obreren.ai.app.data.entity.TranscriptDto;
import com.obreren.ai.app.data.entity.TranscriptionRecord;
import com.obreren.ai.app.data.entity.TranslateDto;
import com.obreren.ai.app.data.entity.TutorialVideo;
import com.obreren.ai.app.data.entity.UpdateFolderDto;
import com.obreren.ai.app.data.entity.UpdateSpeakerDto;
import com.obreren.ai.app.data.entity.UseActivationCodeDto;
import com.obreren.ai.app.data.entity.User;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.data.entity.VersionInfo;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    @POST("point-auth/auth/accountVerify")
    Single<ResponseData<Boolean>> accountVerify(@Body AccountVerifyDto tmpEntityMap);

    @POST("point-operation/summarizeCustom/aiOptimization")
    Single<ResponseData<TermsInfo>> aiOptimization(@Body TermsInfo dto);

    @POST("point-system/user/appEditUserName")
    Single<ResponseData<Boolean>> updateUserName(@Body User dto);

    @POST("point-system/user/appEditUser")
    Single<ResponseData<Boolean>> updateUserAvatar(@Body User dto);

    @POST("point-operation/ai/translate")
    Single<ResponseData<Long>> translate(@Body TranslateDto body);

    /**
     * The file part carries its own field name and filename in its headers, while module is a
     * named text part, so callers must wrap plain strings as RequestBody. This upload stays on the
     * base host, because RestAPI moves only paths containing point-operation/file-s3/syncFileV2.
     */
    @Multipart
    @POST("point-operation/file-s3/uploadFile")
    Single<ResponseData<String>> uploadFileLabelImage(@Part MultipartBody.Part file, @Part("module") RequestBody module);

    /**
     * Returns an untyped Object, so Gson's default mapping applies: a JSON object arrives as a
     * map, an array as a list, and any number as a Double.
     */
    @Multipart
    @POST("point-knowledge/file/uploadFile")
    Single<ResponseData<Object>> uploadDoc(@Part MultipartBody.Part file, @Part("type") RequestBody type);

    @Multipart
    @POST("point-operation/work/getAudioLanguage")
    Single<ResponseData<String>> audioToText(@Part MultipartBody.Part file);

    @POST("point-operation/workDetail/updateTodo")
    Single<ResponseData<Boolean>> updateTodo(@Body TodoItem body);

    @POST("point-operation/work/getTodoDetail")
    Single<ResponseData<TodoList>> getTodoDetail(@Body TodoReq body);

    @POST("point-operation/work/generateTodo")
    Single<ResponseData<Long>> generateTodo(@Body TodoReq body);

    /**
     * Takes the same PageDto as the two paged calls below, but decodes a plain List rather than a
     * PageResult, so no paging fields reach the client from this call.
     */
    @POST("point-commodity/order/getOrderList")
    Single<ResponseData<List<TransactionRecord>>> getTransactionRecord(@Body PageDto body);

    @POST("point-operation/recording/getPage")
    Single<ResponseData<PageResult<TranscriptionRecord>>> getTranscriptionRecord(@Body PageDto body);

    @POST("point-operation/deduction/appGetPage")
    Single<ResponseData<PageResult<AIRecord>>> getAIRecord(@Body PageDto body);

    @GET("point-operation/file/getListV2")
    Single<ResponseData<List<CloudRecord>>> getAllFiles();

    @POST("point-operation/file/moveFiles")
    Single<ResponseData<Boolean>> moveFiles(@Body MoveFilesDto dtos);

    /**
     * All ids travel in one query value; when sessionIds is null, Retrofit leaves the parameter
     * out instead of sending it empty.
     */
    @GET("point-operation/file/deleteRecycleBin")
    Single<ResponseData<Boolean>> deleteRecycleBin(@Query("sessionIds") String sessionIds);

    @GET("point-operation/file/editFileName")
    Single<ResponseData<Boolean>> updateRecordTitle(@Query("id") String id, @Query("name") String newTitle);

    @POST("point-operation/recording/updateSpeaker")
    Single<ResponseData<Boolean>> updateSpeaker(@Body UpdateSpeakerDto dto);

    /**
     * Same DTO and shape as updateSpeaker, sent to a different path.
     */
    @POST("point-operation/recordingLanguage/updateSpeaker")
    Single<ResponseData<Boolean>> updateSpeakerTranslate(@Body UpdateSpeakerDto dto);

    /**
     * sessionId is a boxed Integer, so a null drops it from the query and only fileId and type are
     * sent; with 7 the query gains sessionId=7.
     */
    @GET("point-operation/recording/appShareV2")
    Single<ResponseData<String>> getShareLink(@Query("fileId") String id, @Query("type") String type, @Query("sessionId") Integer sessionId);

    @GET("point-operation/recording/detail")
    Single<ResponseData<RecordDetail>> getRecordDetail(@Query("fileId") String id, @Query("sessionId") Integer sessionId);

    /**
     * sessionId is a primitive long here, so it is always sent, unlike the nullable Integer taken
     * by getRecordDetail.
     */
    @GET("point-operation/fileLabel/getList")
    Single<ResponseData<List<RecordMarkItem>>> getRecordMarkList(@Query("sessionId") long sessionId);

    @POST("point-operation/fileLabel/submit")
    Single<ResponseData<Boolean>> submitFileLabel(@Body RecordMarkSubmitDto body);

    @GET("point-operation/workDetail/exportTodoList")
    @Streaming
    Call<ResponseBody> exportTodoList(@Query("id") String id, @Query("type") String type);

    @GET("point-operation/recording/exportSummarize")
    @Streaming
    Call<ResponseBody> exportSummaryFile(@Query("id") String id, @Query("type") String type);

    @GET("point-operation/recording/exportResult")
    @Streaming
    Call<ResponseBody> exportTranscriptionFile(@Query("id") String id, @Query("type") String type);

    @GET("point-operation/recording/exportTranslate")
    @Streaming
    Call<ResponseBody> exportTranslationFile(@Query("id") String id, @Query("type") String type);

    /**
     * Same id and type shape as the export calls around it, but served from the file-s3 path.
     */
    @GET("point-operation/file-s3/downloadAudioFile")
    @Streaming
    Call<ResponseBody> exportAudioFile(@Query("id") String id, @Query("type") String type);

    @GET("point-operation/workDetail/exportPodcast")
    @Streaming
    Call<ResponseBody> exportPodcast(@Query("id") String id, @Query("type") String type);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    @GET("point-operation/recording/exportXmd")
    @Streaming
    Call<ResponseBody> exportXmdFile(@Query("id") String id);

    /**
     * Decodes to the same element type as getDict.
     */
    @GET("point-operation/summarizeCode/getUserSummaryConfigs")
    Single<ResponseData<List<DictGroup.Dict>>> getSummaryTemplateDict();

    /**
     * Gson's default mapping fills Map<String, Object>, so numeric fields, ids included, arrive as
     * Double and not Long; getCustomTemplateDetail below behaves the same way.
     */
    @GET("point-operation/summarizeTemplate/detail")
    Single<ResponseData<Map<String, Object>>> getSummaryTemplateDetail(@Query("id") Long id);

    @POST("point-operation/summarizeCustom/submit")
    Single<ResponseData<Long>> saveCustomTemplate(@Body SaveCustomTemplateDto dto);

    @GET("point-operation/summarizeCustom/remove")
    Single<ResponseData<Object>> deleteCustomTemplate(@Query("ids") String ids);

    @GET("point-operation/summarizeCustom/detail")
    Single<ResponseData<Map<String, Object>>> getCustomTemplateDetail(@Query("id") Long id);

    @POST("point-auth/auth/token")
    Single<ResponseData<User>> login(@Body LoginDto body);

    @POST("point-auth/google/token")
    Single<ResponseData<User>> loginWithGoogle(@Body GoogleLoginDto dto);

    @POST("point-auth/auth/register1")
    Single<ResponseData<User>> signUp(@Body SignUpDto body);

    @POST("point-auth/auth/forgetPassword")
    Single<ResponseData<Object>> forgetPassword(@Body SignUpDto body);

    @POST("point-auth/sms/smsSend")
    Single<ResponseData<Long>> smsSend(@Body SmsSendDto body);

    @POST("point-auth/sms/emailSend")
    Single<ResponseData<Long>> emailSend(@Body EmailSendDto body);

    @GET("point-operation/fileShow/list")
    Single<ResponseData<List<TutorialVideo>>> getTutorialVideos();

    @GET("point-operation/lexicon/getLexicon")
    Single<ResponseData<TermsInfo>> getCustomTerms();

    @POST("point-operation/ai/startLocalTransferV2")
    Single<ResponseData<Long>> transcript(@Body TranscriptDto dto);

    @POST("point-operation/lexicon/submit")
    Single<ResponseData<Object>> saveCustomTerms(@Body TermsInfo dto);

    @GET("point-operation/work/getDirIsEmpty")
    Single<ResponseData<Boolean>> checkTranscript(@Query("ids") String ids);

    /**
     * The device serial travels in an sn HTTP header, not in the query, and Retrofit drops the
     * header when sn is null. sessionId is a primitive int, so it is always present.
     */
    @GET("point-operation/file/userSyncFileV2")
    Single<ResponseData<Long>> changeFileToPrivate(@Header("sn") String sn, @Query("sessionId") int sessionId);

    @GET("point-system/user/appDetail")
    Single<ResponseData<User>> getUserDetail();

    @GET("point-commodity/subscriptions/giftUnlimited")
    Single<ResponseData<Object>> getGiftUnlimited();

    @GET("point-commodity/commodity/getListV2")
    Single<ResponseData<CommodityList>> getCommodityList();

    @GET("point-commodity/userMember/getUserMember")
    Single<ResponseData<UserMember>> getUserMember();

    @POST("point-commodity/googlePay/checkPay")
    Single<ResponseData<String>> checkGooglePay(@Body CheckGooglePayDto dto);

    @POST("point-commodity/codeDetail/useCode")
    Single<ResponseData<Object>> useActivationCode(@Body UseActivationCodeDto dto);

    @GET("point-product/device/relieveEquipmentStatus")
    Single<ResponseData<Object>> disconnectDevice(@Query("sn") String sn);

    @GET("point-product/device/connectEquipment")
    Single<ResponseData<Object>> connectDevice(@Query("sn") String sn);

    @GET("point-product/device/bandingEquipment")
    Single<ResponseData<Object>> bindDevice(@Query("sn") String sn);

    @GET("point-product/device/unbindTheEquipment")
    Single<ResponseData<Object>> unbindDevice(@Query("sn") String sn);

    @GET("point-product/device/getUserEquipmentList")
    Single<ResponseData<List<DeviceDto>>> getBindDevices();

    /**
     * version is a primitive int and always sent; type is dropped when null.
     */
    @GET("point-product/otaSoftware/appOtaSoftwareDetail")
    Single<ResponseData<VersionInfo>> checkAppVersion(@Query("version") int version, @Query("type") String type);

    /**
     * As in changeFileToPrivate, the serial goes in the sn header.
     */
    @GET("point-product/ota/appOtaDetail")
    Single<ResponseData<BleOtaDetail>> checkBleVersion(@Header("sn") String sn, @Query("version") int version);

    /**
     * RestAPI's first interceptor sends this path to a separate upload host; every other fixed
     * path keeps the base host. Each metadata field is its own named RequestBody part, so numbers
     * such as duration or sessionId must be wrapped as text bodies before the call. The file part
     * comes last.
     */
    @Multipart
    @POST("point-operation/file-s3/syncFileV2")
    Single<ResponseData<Long>> syncFileV2(@Header("sn") String sn, @Part("name") RequestBody name,
                                          @Part("recordingType") RequestBody recordingType,
                                          @Part("importTime") RequestBody importTime,
                                          @Part("duration") RequestBody duration,
                                          @Part("sessionId") RequestBody sessionId,
                                          @Part MultipartBody.Part file);

    @GET("point-system/user/appLogout")
    Single<ResponseData<Boolean>> deleteAccount();

    @GET("point-operation/file-s3/getFileDownloadUrl")
    Single<ResponseData<String>> getFileDownloadUrl(@Query("id") String id);

    /**
     * softDeleteFiles, restoreFiles and deleteFilesPermanently share BatchFilesDto and differ only
     * by path.
     */
    @POST("point-knowledge/file/removeFile")
    Single<ResponseData<Boolean>> softDeleteFiles(@Body BatchFilesDto dto);

    @POST("point-knowledge/file/restoreFile")
    Single<ResponseData<Boolean>> restoreFiles(@Body BatchFilesDto dto);

    @POST("point-knowledge/file/removeCompletely")
    Single<ResponseData<Boolean>> deleteFilesPermanently(@Body BatchFilesDto dto);

    @GET("point-knowledge/file/editName")
    Single<ResponseData<Boolean>> updateDocTitle(@Query("id") String id, @Query("name") String title);

    @GET("point-knowledge/file/getList")
    Single<ResponseData<List<KnowledgeItemDoc>>> getKnowledgeDocList(@Query("type") int type);

    @GET("point-knowledge/note/getList")
    Single<ResponseData<List<KnowledgeItemNote>>> getKnowledgeNoteList(@Query("type") int type);

    @POST("point-knowledge/note/submit")
    Single<ResponseData<Boolean>> submitNote(@Body KnowledgeItemNote dto);

    @GET("point-knowledge/note/editName")
    Single<ResponseData<Boolean>> updateNoteTitle(@Query("id") String id, @Query("name") String title);

    @GET("point-knowledge/file/getDetail")
    Single<ResponseData<KnowledgeItemDoc>> getDocDetail(@Query("id") String id);

    @GET("point-knowledge/note/getDetail")
    Single<ResponseData<KnowledgeItemNote>> getNoteDetail(@Query("id") String id);

    /**
     * module is a primitive int and always sent; unlike the recording exports, this download sits
     * under the knowledge path.
     */
    @GET("point-knowledge/file/export")
    @Streaming
    Call<ResponseBody> exportKnowledgeFile(@Query("id") String id, @Query("module") int module);

    /**
     * updateLike and updateDislike send the same FeedbackDto to different paths.
     */
    @POST("point-operation/feedback/like")
    Single<ResponseData<Boolean>> updateLike(@Body FeedbackDto dto);

    @POST("point-operation/feedback/save")
    Single<ResponseData<Boolean>> updateDislike(@Body FeedbackDto dto);

    @GET("point-operation/file-s3/appDeletedByIds")
    Single<ResponseData<Boolean>> deletePrivateFiles(@Query("ids") String ids);

    @POST("point-knowledge/knowledgeSession/createQuiz")
    Single<ResponseData<Integer>> createQuiz(@Body SessionQuizReq body);

    /**
     * getDict and getDictNoLogin take the same code query but decode to different element types,
     * DictGroup.Dict and DictGroup.NoLoginDict.
     */
    @GET("point-system/dict-biz/dictionary")
    Single<ResponseData<List<DictGroup.Dict>>> getDict(@Query("code") String groupId);

    @GET("point-system/dictOpen/dictionary")
    Single<ResponseData<List<DictGroup.NoLoginDict>>> getDictNoLogin(@Query("code") String groupId);

    @GET("point-system/localConfig/detail")
    Single<ResponseData<Preference>> getPreference();

    @POST("point-system/localConfig/update")
    Single<ResponseData<Boolean>> updatePreference(@Body Preference dto);

    @GET("point-system/userDir/getUserDirs")
    Single<ResponseData<List<CloudFolderDto>>> getUserFolders();

    @POST("point-system/userDir/submit")
    Single<ResponseData<String>> createOrUpdateFolder(@Body UpdateFolderDto dto);

    @POST("point-system/userDir/remove")
    Single<ResponseData<Boolean>> deleteFolder(@Query("ids") String ids);
}
