package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TreeMap;

/**
 * The portal stand-in's To Do routes ("{index}/ToDo/{method}"), answering for the patient at the
 * index from todo.json: tasks and their instances, changes, progress, reminders and the time zone,
 * keeping what is posted. An instance's or a change's day there is counted from today in the
 * server's time zone.
 */
final class ToDoRoutes {
    private ToDoRoutes() {
    }

    static void register(PortalServer server) {
        server.route("POST", ".*_2019/(\\d+)/ToDo/(\\w+)", request -> {
            JsonObject patients = server.data("todo").getAsJsonObject().getAsJsonObject("Patients");
            JsonObject patient = patients.getAsJsonObject(request.groups.group(1));
            if (patient == null) {
                return PortalServer.Reply.status(404, "no such patient");
            }
            JsonObject body = request.json();
            JsonObject reply = new JsonObject();
            switch (request.groups.group(2)) {
                case "GetTasksByIds":
                    reply.add("Tasks", tasks(patient, body.getAsJsonArray("TaskIDs"), false));
                    reply.add("AdditionalTimeZoneSettings", patient.get("TimeZoneSettings"));
                    reply.addProperty("IsNotifOn", true);
                    break;
                case "GetTaskList":
                    reply.add("Tasks", tasks(patient, new JsonArray(), true));
                    break;
                case "ReorderTasks":
                    reply.add("TaskInstances", setStatuses(patient, body.getAsJsonArray("TaskInstances")));
                    break;
                case "SaveTask":
                    reply.addProperty("Success", saveTask(patient, body));
                    break;
                case "RemoveTask":
                    reply.addProperty("Success", removeTask(patient, body.get("TaskID").getAsString()));
                    break;
                case "SetShowCompleted":
                    patient.add("ShowCompleted", body.get("ShowCompleted"));
                    reply.addProperty("Success", true);
                    break;
                case "GetTasksPage":
                    reply.add("ToDoChanges", changes(patient, body.get("PageNumber").getAsInt(), body.get("PageSize").getAsInt()));
                    break;
                case "AcknowledgeChanges":
                    reply.addProperty("Success", acknowledge(patient, body));
                    break;
                case "GetProgress":
                    reply.add("ProgressList", progress(patient, LocalDate.parse(body.get("EndDate").getAsString()), body.get("NumberOfDays").getAsInt()));
                    break;
                case "PutTimeZone":
                    reply.addProperty("Success", putTimeZone(patient, body.get("TimeZoneTitle").getAsString()));
                    break;
                case "GetReminderSettings":
                    return PortalServer.Reply.json(patient.get("Reminders"));
                case "UpdateTaskFilter":
                    updateReminders(patient, body);
                    reply.addProperty("Success", true);
                    break;
                default:
                    return PortalServer.Reply.status(404, "no such method");
            }
            return PortalServer.Reply.json(reply);
        });
    }

    private static ZoneId zone(JsonObject patient) {
        return ZoneId.of(patient.getAsJsonObject("TimeZoneSettings").get("ServerTimeZoneTitle").getAsString());
    }

    private static ZonedDateTime due(JsonObject patient, JsonObject instance) {
        ZoneId zone = zone(patient);
        return LocalDate.now(zone).plusDays(instance.get("Day").getAsInt()).atTime(LocalTime.parse(instance.get("Time").getAsString())).atZone(zone);
    }

    /** The patient's tasks with the IDs (all for none), or only the patient-created ones, as task records. */
    private static JsonArray tasks(JsonObject patient, JsonArray ids, boolean patientCreatedOnly) {
        JsonArray records = new JsonArray();
        for (JsonElement element : patient.getAsJsonArray("Tasks")) {
            JsonObject task = element.getAsJsonObject();
            boolean patientCreated = task.has("IsPatientCreated") && task.get("IsPatientCreated").getAsBoolean();
            if ((ids.size() > 0 && !ids.contains(task.get("TaskID"))) || (patientCreatedOnly && !patientCreated)) {
                continue;
            }
            JsonObject record = task.deepCopy();
            record.remove("Instances");
            JsonArray instances = new JsonArray();
            for (JsonElement instanceElement : task.getAsJsonArray("Instances")) {
                JsonObject instance = instanceElement.getAsJsonObject();
                ZonedDateTime due = due(patient, instance);
                JsonObject out = new JsonObject();
                JsonObject status = new JsonObject();
                status.addProperty("Value", instance.get("Status").getAsString());
                out.add("TaskStatus", status);
                out.addProperty("DueTime", "/Date(" + due.toInstant().toEpochMilli() + ")/");
                out.addProperty("TaskInstant", due.toLocalDateTime().toString());
                out.addProperty("IsActionable", instance.get("Day").getAsInt() <= 0);
                out.add("GroupID", task.get("TaskID"));
                instances.add(out);
            }
            record.add("TaskInstances", instances);
            records.add(record);
        }
        return records;
    }

    /** Sets each named instance's status: 0 to do, 1 done or 5 skipped; an instance not due yet can't be finished. */
    private static JsonArray setStatuses(JsonObject patient, JsonArray updates) {
        JsonArray results = new JsonArray();
        for (JsonElement element : updates) {
            JsonObject update = element.getAsJsonObject().deepCopy();
            int status = update.get("Status").getAsInt();
            boolean success = false;
            for (JsonElement taskElement : patient.getAsJsonArray("Tasks")) {
                JsonObject task = taskElement.getAsJsonObject();
                if (!task.get("TaskID").getAsString().equals(update.get("TaskID").getAsString())) {
                    continue;
                }
                for (JsonElement instance : task.getAsJsonArray("Instances")) {
                    boolean allowed = status == 0 || ((status == 1 || status == 5) && instance.getAsJsonObject().get("Day").getAsInt() <= 0);
                    if (allowed && due(patient, instance.getAsJsonObject()).toLocalDateTime().toString().equals(update.get("TaskInstant").getAsString())) {
                        instance.getAsJsonObject().addProperty("Status", status);
                        success = true;
                    }
                }
            }
            update.addProperty("Success", success);
            results.add(update);
        }
        return results;
    }

    /** Creates the patient's own task, with an instance on each day of its cycle in the coming week, at its due time. */
    private static boolean saveTask(JsonObject patient, JsonObject body) {
        if (!body.has("Title") || body.get("Title").getAsString().trim().isEmpty()) {
            return false;
        }
        JsonObject frequency = body.getAsJsonObject("FrequencyInfo");
        int cycle = Math.max(1, frequency.get("CycleLength").getAsInt());
        JsonObject task = new JsonObject();
        task.addProperty("TaskID", "PC" + (patient.getAsJsonArray("Tasks").size() + 1));
        JsonObject docType = new JsonObject();
        docType.addProperty("Value", "0");
        task.add("DocType", docType);
        task.add("Title", body.get("Title"));
        task.add("TaskDescription", body.get("TaskDescription"));
        task.addProperty("IsPatientCreated", true);
        task.add("FrequencyInfo", frequency);
        JsonArray instances = new JsonArray();
        for (int day = 0; day < 7; day += cycle) {
            JsonObject instance = new JsonObject();
            instance.addProperty("Day", day);
            instance.addProperty("Time", LocalTime.ofSecondOfDay(frequency.get("DueTimeInSeconds").getAsInt()).toString());
            instance.addProperty("Status", 0);
            instances.add(instance);
        }
        task.add("Instances", instances);
        patient.getAsJsonArray("Tasks").add(task);
        return true;
    }

    private static boolean removeTask(JsonObject patient, String taskId) {
        JsonArray tasks = patient.getAsJsonArray("Tasks");
        for (int index = 0; index < tasks.size(); index++) {
            JsonObject task = tasks.get(index).getAsJsonObject();
            if (task.get("TaskID").getAsString().equals(taskId) && task.has("IsPatientCreated") && task.get("IsPatientCreated").getAsBoolean()) {
                tasks.remove(index);
                return true;
            }
        }
        return false;
    }

    /** One page of the changes, newest first. */
    private static JsonArray changes(JsonObject patient, int page, int size) {
        JsonArray all = patient.getAsJsonArray("Changes");
        JsonArray out = new JsonArray();
        for (int index = page * size; index < Math.min(all.size(), (page + 1) * size); index++) {
            JsonObject change = all.get(index).getAsJsonObject().deepCopy();
            ZonedDateTime instant = LocalDate.now(zone(patient)).plusDays(change.remove("Day").getAsInt()).atStartOfDay(zone(patient));
            change.addProperty("ChangeInstant", "/Date(" + instant.toInstant().toEpochMilli() + ")/");
            out.add(change);
        }
        return out;
    }

    private static boolean acknowledge(JsonObject patient, JsonObject body) {
        boolean found = false;
        for (JsonElement change : patient.getAsJsonArray("Changes")) {
            JsonObject record = change.getAsJsonObject();
            if (body.get("AcknowledgeAll").getAsBoolean() || (record.get("ChangeID").equals(body.get("ChangeID")) && record.get("ChangeDAT").equals(body.get("ChangeDAT")))) {
                record.addProperty("ViewedByUser", true);
                found = true;
            }
        }
        return found;
    }

    /** Done and total instances per task type, and overall (-1), for those due from the day days before the end date to it. */
    private static JsonArray progress(JsonObject patient, LocalDate end, int days) {
        Map<Integer, int[]> counts = new TreeMap<>();
        counts.put(-1, new int[2]);
        for (JsonElement taskElement : patient.getAsJsonArray("Tasks")) {
            JsonObject task = taskElement.getAsJsonObject();
            for (JsonElement instance : task.getAsJsonArray("Instances")) {
                LocalDate day = due(patient, instance.getAsJsonObject()).toLocalDate();
                if (day.isBefore(end.minusDays(days)) || day.isAfter(end)) {
                    continue;
                }
                boolean done = instance.getAsJsonObject().get("Status").getAsInt() == 1;
                for (int type : new int[]{-1, task.getAsJsonObject("DocType").get("Value").getAsInt()}) {
                    int[] count = counts.computeIfAbsent(type, key -> new int[2]);
                    count[0] += done ? 1 : 0;
                    count[1]++;
                }
            }
        }
        JsonArray list = new JsonArray();
        counts.forEach((type, count) -> {
            JsonObject progress = new JsonObject();
            progress.addProperty("ContentType", type);
            progress.addProperty("Complete", count[0]);
            progress.addProperty("Total", count[1]);
            list.add(progress);
        });
        return list;
    }

    /** The zone reminders are sent in can only be one of the server's. */
    private static boolean putTimeZone(JsonObject patient, String title) {
        JsonObject settings = patient.getAsJsonObject("TimeZoneSettings");
        boolean known = settings.getAsJsonArray("AvailableTimeZones").contains(new com.google.gson.JsonPrimitive(title));
        if (known) {
            settings.addProperty("NotificationTimeZoneTitle", title);
        }
        return known;
    }

    /** Keeps the reminder settings, and the single switch, the daily digest and its time that older apps read. */
    private static void updateReminders(JsonObject patient, JsonObject body) {
        JsonObject reminders = patient.getAsJsonObject("Reminders");
        JsonObject setting = body.getAsJsonObject("ReminderSettings");
        reminders.add("Setting", setting);
        reminders.add("ReceiveTaskReminders", body.get("PushOverdueTaskNotification"));
        reminders.add("UseDailyDigest", setting.get("ReceiveDailyDigest"));
        reminders.add("DailyDigestTimeUTC", body.get("Reminders"));
        patient.add("HidePastTasks", body.get("HidePastTasks"));
    }
}
