// Stored state of the backend stand-in (the real backend cannot be had here).
package stub.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend's stored state (the real backend cannot be had here). Gson writes the whole
 * object to state.json in the data dir; uploaded bytes live beside it under blobs/.
 */
class Store {
    long nextId = 1000;
    Map<String, Account> users = new LinkedHashMap<>();
    Map<String, String> tokens = new HashMap<>();        // token -> user id
    Map<String, Code> codes = new HashMap<>();           // account key + "|" + purpose -> code
    Map<String, Device> devices = new LinkedHashMap<>(); // sn -> binding
    Map<String, Blob> blobs = new HashMap<>();           // secret id -> stored file
    Map<String, Rec> records = new LinkedHashMap<>();
    Map<String, Doc> docs = new LinkedHashMap<>();       // documents and notes
    Map<String, Folder> folders = new LinkedHashMap<>();
    Map<String, Mark> marks = new LinkedHashMap<>();
    Map<String, Template> templates = new LinkedHashMap<>();
    Map<String, Integer> feedback = new HashMap<>();     // relevance id -> 0 none, 1 liked, 2 disliked
    Map<String, Activation> activationCodes = new LinkedHashMap<>();

    static class Owned {
        String userId;
    }

    static class Account {
        String id, key, loginType, salt, hash, name, codeId, avatar, lexicon = "[]";
        Map<String, Object> pref;
        Member member = new Member();
        List<Map<String, Object>> orders = new ArrayList<>(), transcriptions = new ArrayList<>(), aiUses = new ArrayList<>();
    }

    static class Member {
        int level = 1, subType, subStatus, planSeconds, planUsed, aiLimit, aiUsed;
        long cloudKb, periodEnd, expires;
        String source;
        List<Pack> packs = new ArrayList<>();
    }

    static class Pack {
        int speechDuration, useDuration;
        long end;
    }

    static class Code {
        String code;
        long expires;
    }

    static class Device extends Owned {
        long id;
        String sn;
        boolean isUse;
    }

    static class Blob {
        String id, name, type, owner, path; // path: a served seed file instead of blobs/<id>
        long size;
    }

    static class Item {
        String Speaker, name, Text;
        int Bg, sort, maxLength = 1000;
    }

    static class TodoEntry {
        String assignee, content, dueDate;
        boolean dueDateHasTime, isChoose;
    }

    static class Rec extends Owned {
        String id, sn, name, audio, dirId, shareKey, xmd, summary;
        Integer sessionId, scene;
        int duration, status;
        long importTime, created;
        boolean proactiveDeleted, trashed;
        // processing: 0 not started, 1 running (done at the *At time), 2 done, 3 failed
        int zx, zj, fy, todo;
        long zxAt, zjAt, fyAt, todoAt;
        Boolean diarization, isCustom;
        String locales, summaryLanguage, template, model, labels, speakers;
        List<Item> items;
        String trId, trLanguage, trCode, trSpeakers;
        List<Item> trItems;
        String todoId;
        List<TodoEntry> todos;
    }

    static class Msg {
        Long id;
        int type; // 1 user, 2 answer
        String content, createTime;
    }

    static class Doc extends Owned {
        String id, name, fileName, docType, blob, text, dirId;
        boolean note, isRead;
        long fileId, size, created, updated, sessionAt;
        int status = 2, jxStatus, sessionStatus;
        List<String> expand = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>();
    }

    static class Folder extends Owned {
        String id, dirName, color, localDirCode;
    }

    static class Mark extends Owned {
        Long id;
        String content, timestamp;
        int type, sessionId;
    }

    static class Template extends Owned {
        Long id;
        String name, content;
    }

    /** Issued by an operator in seed.json; single use. */
    static class Activation {
        String code, usedBy;
        Integer memberType, days, addOnId;
    }
}
