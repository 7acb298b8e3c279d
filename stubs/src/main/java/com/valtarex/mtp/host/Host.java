// Stand-in for the host platform that loads the plug-ins (the platform is not in this project): an
// in-memory MongoDB store, the host services in one parent Spring context, a child context per plug-in,
// and the dispatch of the beans each plug-in binds in its plugins/<name>.json descriptor.
package com.valtarex.mtp.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.handlers.*;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.HttpStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Host implements DomainServiceFactory, AutoCloseable {
    /** The services of the platform itself, there whichever plug-ins are loaded. */
    private static final Set<String> HOST_SERVICES = Set.of("topics", "jobs", "commands", "scheduledjobs",
            "filemanager", "events", "emails", "smsmessages", "transformationrules", "registry", "users", "tenants",
            "actions", "actionspersisted", "metadatadefinitions");
    private static final String[] HOOKS = {"onBeforeCreate", "onAfterCreate", "onBeforeUpdate", "onAfterUpdate",
            "onBeforeDelete", "onAfterDelete", "onBeforeQuery", "onAfterQuery", "onEntryAdded"};

    private final MongoServer server = new MongoServer(new MemoryBackend());
    private final MongoClient client;
    private final MongoDatabase database;
    private final Map<String, MongoDomainService> services = new LinkedHashMap<>();
    private final Set<String> declared = new HashSet<>(HOST_SERVICES);
    /** service -> hook or action name -> beans, in load order. */
    private final Map<String, Map<String, List<Object>>> bindings = new LinkedHashMap<>();
    private final Map<String, Object> commands = new LinkedHashMap<>();
    private final Map<String, List<OnTopicMessage>> subscribers = new LinkedHashMap<>();
    private final Map<String, ConfigurableApplicationContext> plugins = new LinkedHashMap<>();
    /** The platform's type registry: a model type, the path of the service that serves it, and its supertype. */
    private final Map<String, ModelType> types = new LinkedHashMap<>();
    private final ThreadLocal<Set<String>> inAfterQuery = ThreadLocal.withInitial(HashSet::new);
    private final AnnotationConfigApplicationContext parent = new AnnotationConfigApplicationContext();
    private PrintStream out = System.out;

    public Host() {
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        client = new MongoClient(new ServerAddress(address));
        database = client.getDatabase("host");
        parent.getBeanFactory().registerSingleton("host", this);
        parent.scan(Host.class.getPackageName());
        parent.refresh();
    }

    public void setOut(PrintStream out) {
        this.out = out;
    }

    public PrintStream getOut() {
        return out;
    }

    public <T> T bean(Class<T> type) {
        return parent.getBean(type);
    }

    /** The context of a loaded plug-in, by its name. */
    public ConfigurableApplicationContext plugin(String name) {
        return plugins.get(name);
    }

    @Override
    public DomainService get(String servicePath) {
        return isAvailable(servicePath) ? service(servicePath) : null;
    }

    @Override
    public boolean isAvailable(String servicePath) {
        return servicePath != null && (declared.contains(servicePath)
                || database.getCollection(servicePath).countDocuments() > 0);
    }

    /** The service at this path, declared or not, as the runner and tests reach it. */
    public synchronized MongoDomainService service(String servicePath) {
        return services.computeIfAbsent(servicePath, path -> {
            String type = typeAt(path);
            // A model type's records are kept with those of its topmost registered supertype.
            String root = type == null ? null : chain(type).stream().filter(types::containsKey).findFirst().orElseThrow();
            return new MongoDomainService(this, path, type, database.getCollection(type == null ? path : types.get(root).path));
        });
    }

    /** The model type that the service at this path serves, or null. */
    private String typeAt(String path) {
        return types.entrySet().stream().filter(t -> t.getValue().path.equals(path)).map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    /** The type and its supertypes, root first. */
    List<String> chain(String type) {
        List<String> chain = new ArrayList<>();
        for (String t = type; t != null && !chain.contains(t); t = types.containsKey(t) ? types.get(t).supertype : null) {
            chain.add(0, t);
        }
        return chain;
    }

    /** The services whose hooks run for a record of this service: those of its type and its supertypes, root first. */
    private List<String> hookPaths(String service, String hook, JsonNode data) {
        String type = hook.endsWith("Query") ? null : data.path("_type").asText(null);
        List<String> chain = chain(type != null && types.containsKey(type) ? type : typeAt(service));
        return chain.isEmpty() ? List.of(service)
                : chain.stream().filter(types::containsKey).map(t -> types.get(t).path).toList();
    }

    /** The paths of the services that hold records. */
    List<String> servicePaths() {
        return database.listCollectionNames().into(new ArrayList<>());
    }

    /** Loads the plug-ins (context and descriptor), then runs their initialization and start beans. */
    public void load(String... names) throws IOException {
        for (String name : names) {
            loadPlugin(name);
        }
        for (String name : names) {
            runLifecycle(name, OnPluginInitialization.class, b -> b.onPluginInitialization(definition(name)));
        }
        for (String name : names) {
            runLifecycle(name, OnPluginStart.class, b -> b.onPluginStart(definition(name)));
        }
    }

    private void loadPlugin(String name) throws IOException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.setParent(parent);
        context.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
            // A context that a plug-in creates for its own beans sees the plug-in's beans and the host's.
            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
                if (bean instanceof ConfigurableApplicationContext && ((ConfigurableApplicationContext) bean).getParent() == null) {
                    ((ConfigurableApplicationContext) bean).setParent(context);
                }
                return bean;
            }
        });
        try {
            context.register(Class.forName("com.valtarex.taf.plugin." + name + ".config.PluginConfiguration"));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No plug-in named " + name, e);
        }
        context.refresh();
        plugins.put(name, context);
        JsonNode descriptor;
        try (InputStream in = Host.class.getResourceAsStream("/plugins/" + name + ".json")) {
            descriptor = in == null ? JsonUtil.createObjectNode() : JsonUtil.loadJson(in);
        }
        descriptor.path("services").fields().forEachRemaining(service -> {
            String modelType = service.getValue().path("modelType").asText(null);
            if (modelType != null) {
                types.put(modelType, new ModelType(service.getKey(), service.getValue().path("supertype").asText(null)));
                services.remove(service.getKey());
                ObjectNode definition = JsonUtil.createObjectNode().put("id", service.getKey()).put("definitionType", "service");
                definition.putObject("modelConfiguration").put("modelType", modelType);
                definition.putObject("serviceConfiguration").put("path", service.getKey());
                if (!service("metadatadefinitions").exists(service.getKey())) {
                    service("metadatadefinitions").create(definition.put("_id", service.getKey()));
                }
            }
        });
        descriptor.path("services").fields().forEachRemaining(service -> {
            declared.add(service.getKey());
            Map<String, List<Object>> bound = bindings.computeIfAbsent(service.getKey(), k -> new LinkedHashMap<>());
            for (String hook : HOOKS) {
                service.getValue().path(hook).forEach(bean -> bind(bound, hook, context.getBean(bean.asText())));
            }
            service.getValue().path("actions").fields().forEachRemaining(
                    a -> bind(bound, "action:" + a.getKey(), context.getBean(a.getValue().asText())));
            service.getValue().path("collectionActions").fields().forEachRemaining(
                    a -> bind(bound, "collection:" + a.getKey(), context.getBean(a.getValue().asText())));
        });
        descriptor.path("commands").fields().forEachRemaining(c -> {
            commands.put(c.getKey(), context.getBean(c.getValue().asText()));
            ObjectNode record = JsonUtil.createObjectNode().put("name", c.getKey()).put("programmaticName", c.getKey());
            if (!service("commands").exists(Filter.create(record.toString()))) {
                service("commands").create(record.put("owner", name).put("onExecuteCommand", c.getValue().asText()));
            }
        });
        descriptor.path("topics").fields().forEachRemaining(topic -> {
            String owner = topic.getValue().path("owner").asText();
            ObjectNode record = JsonUtil.createObjectNode().put("name", topic.getKey()).put("owner", owner);
            if (!service("topics").exists(Filter.create(record.toString()))) {
                service("topics").create(record);
            }
            topic.getValue().path("subscribers").forEach(bean -> subscribers.computeIfAbsent(topic.getKey(),
                    k -> new ArrayList<>()).add(context.getBean(bean.asText(), OnTopicMessage.class)));
        });
    }

    /** Binds a command bean to a programmatic name, as a descriptor does. */
    public void bindCommand(String programmaticName, OnExecuteCommand bean) {
        commands.put(programmaticName, bean);
    }

    /** Binds a bean to a hook ("onAfterCreate"), action ("action:name") or collection action of a service. */
    public void bind(String service, String hook, Object bean) {
        declared.add(service);
        bind(bindings.computeIfAbsent(service, k -> new LinkedHashMap<>()), hook, bean);
    }

    private static void bind(Map<String, List<Object>> bound, String hook, Object bean) {
        bound.computeIfAbsent(hook, k -> new ArrayList<>()).add(bean);
    }

    private static JsonNode definition(String name) {
        return JsonUtil.createObjectNode().put("name", name);
    }

    private <T> void runLifecycle(String name, Class<T> type, java.util.function.Consumer<T> call) {
        plugins.get(name).getBeansOfType(type).values().forEach(call);
    }

    private List<Object> bound(String service, String key) {
        return bindings.getOrDefault(service, Map.of()).getOrDefault(key, List.of());
    }

    /** Runs the beans bound to a hook of a service (after those of its supertypes' services) in turn; a bean's non-null result is handed on. */
    JsonNode runHooks(String service, String hook, JsonNode data) {
        JsonNode current = data;
        for (String path : hookPaths(service, hook, data)) {
            for (Object bean : bound(path, hook)) {
                JsonNode result = HookCall.call(bean, hook, current);
                if (result != null) {
                    current = result;
                }
            }
        }
        return current;
    }

    /** The after-query beans of the service; a read made inside one of them returns the records as stored. */
    JsonNode afterQuery(String service, JsonNode data) {
        if (!inAfterQuery.get().add(service)) {
            return data;
        }
        try {
            return runHooks(service, "onAfterQuery", data);
        } finally {
            inAfterQuery.get().remove(service);
        }
    }

    JsonNode executeAction(String service, String id, String action, JsonNode parameter) {
        if ("topics".equals(service) && "publish".equals(action)) {
            return publish(id, parameter);
        }
        List<Object> beans = bound(service, id == null ? "collection:" + action : "action:" + action);
        if (beans.isEmpty()) {
            throw new MtpRuntimeException(null, HttpStatus.NOT_FOUND, "mtp.core.error.action-not-found", service, action);
        }
        Object bean = beans.get(0);
        ObjectNode request = JsonUtil.createObjectNode();
        if (parameter != null) {
            request.set("parameter", parameter);
        }
        if (id == null) {
            return ((OnExecuteCollectionAction) bean).onExecuteCollectionAction(request);
        }
        if (bean instanceof OnExecuteAction) {
            // The stored record, with the action's JSON laid over it.
            return ((OnExecuteAction) bean).onExecuteAction(JsonUtil.merge(service(service).existing(id), parameter));
        }
        return ((OnExecuteCustomAction) bean).onExecuteCustomAction(request.put("id", id));
    }

    /** The topics service's publish action: prints the message and hands it to the topic's subscribers. */
    private JsonNode publish(String topicId, JsonNode message) {
        String name = service("topics").existing(topicId).path("name").asText();
        ObjectNode printed = JsonUtil.createObjectNode().put("topic", name);
        printed.set("message", message);
        out.println(printed);
        for (OnTopicMessage subscriber : subscribers.getOrDefault(name, List.of())) {
            subscriber.onMessage(message.deepCopy());
        }
        return null;
    }

    /** The command bean bound to a programmatic name, or null when no loaded plug-in serves it. */
    OnExecuteCommand command(String programmaticName) {
        return (OnExecuteCommand) commands.get(programmaticName);
    }

    @Override
    public void close() {
        for (Map.Entry<String, ConfigurableApplicationContext> plugin : plugins.entrySet()) {
            runLifecycle(plugin.getKey(), OnPluginStop.class, b -> b.onPluginStop(definition(plugin.getKey())));
        }
        new ArrayList<>(plugins.values()).forEach(ConfigurableApplicationContext::close);
        parent.close();
        client.close();
        server.shutdownNow();
    }

    private record ModelType(String path, String supertype) {
    }

    /** Calls the bound bean's method for a hook. */
    private static final class HookCall {
        static JsonNode call(Object bean, String hook, JsonNode data) {
            switch (hook) {
                case "onBeforeCreate": return ((OnBeforeCreate) bean).onBeforeCreate(data);
                case "onAfterCreate": return ((OnAfterCreate) bean).onAfterCreate(data);
                case "onBeforeUpdate": return ((OnBeforeUpdate) bean).onBeforeUpdate(data);
                case "onAfterUpdate": return ((OnAfterUpdate) bean).onAfterUpdate(data);
                case "onBeforeDelete": return ((OnBeforeDelete) bean).onBeforeDelete(data);
                case "onAfterDelete": return ((OnAfterDelete) bean).onAfterDelete(data);
                case "onBeforeQuery": return ((OnBeforeQuery) bean).onBeforeQuery(data);
                case "onAfterQuery": return ((OnAfterQuery) bean).onAfterQuery(data);
                default: return ((OnEntryAdded) bean).onEntryAdded(data);
            }
        }
    }
}
