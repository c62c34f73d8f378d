/*
 * Stand-in for the native library gxsd, whose one entry point gx_call drives the device SDK.
 * Neither that library nor the device can be had here, so this small replacement serves the
 * calls that the Java code makes (shared/GXCALLS.md): modules with their refcounts, property
 * lists and transactions, buffer reallocation and the last error of each thread. Any other
 * call fails with an error. The build compiles it into target/libgxsd.so.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

#define GX_ERROR 0x10010000
#define GX_MEMORY 0x10020000
#define GX_MODULE 0x10030000

enum { ERR_PARAM = 1, ERR_HANDLE, ERR_NOTFOUND, ERR_SIZE, ERR_STATE, ERR_IO, ERR_CALL };

/* The parameter blocks, field for field as the Java side lays them out. */
struct gxMODULEINFO { int version; const wchar_t *description; };
struct open_parms { const wchar_t *modulename, *groupname; int handle; };
struct get_parms { const wchar_t *name; wchar_t *value; int maxlen; };
struct set_parms { const wchar_t *name, *value; };
struct list_parms { wchar_t *proplist; int sproplist; const wchar_t *separator; unsigned char b_value; };
struct save_parms { const wchar_t *name; int level; };
struct realloc_parms { void *buffer; int size; };
struct error_parms { int code; wchar_t *string; int maxlen; };

struct prop {
    wchar_t *name, *value;
    struct prop *next;
};

struct module {
    int handle, refcount, in_transaction;
    wchar_t *description;
    struct gxMODULEINFO info;
    struct prop *props, *held; /* held: the changes made in a transaction, in order */
    struct module *next;
};

static const struct gxMODULEINFO library_info = { 7, L"gxsd stand-in library" };
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct module *modules;
static int last_handle;
static _Thread_local int err_code;
static _Thread_local wchar_t err_text[256];

static int fail(int code, const wchar_t *format, ...) {
    va_list ap;
    va_start(ap, format);
    vswprintf(err_text, sizeof err_text / sizeof *err_text, format, ap);
    va_end(ap);
    err_code = code;
    return 0;
}

static struct module *find(int handle) {
    struct module *m;
    for (m = modules; m && m->handle != handle; m = m->next);
    return m;
}

static struct prop *lookup(struct prop *list, const wchar_t *name) {
    for (; list && wcscmp(list->name, name) != 0; list = list->next);
    return list;
}

/* Sets or adds name in the list, keeping the order in which names were first set. */
static void put(struct prop **list, const wchar_t *name, const wchar_t *value) {
    struct prop *p = lookup(*list, name);
    if (p) {
        free(p->value);
        p->value = wcsdup(value);
        return;
    }
    while (*list) {
        list = &(*list)->next;
    }
    p = calloc(1, sizeof *p);
    p->name = wcsdup(name);
    p->value = wcsdup(value);
    *list = p;
}

static void free_props(struct prop *p) {
    while (p) {
        struct prop *next = p->next;
        free(p->name);
        free(p->value);
        free(p);
        p = next;
    }
}

/* A malloc'd UTF-8 copy of s. */
static char *utf8(const wchar_t *s) {
    char *out = malloc(wcslen(s) * 4 + 1), *o = out;
    for (; *s; s++) {
        unsigned long c = (unsigned long) *s;
        if (c < 0x80) {
            *o++ = (char) c;
        } else if (c < 0x800) {
            *o++ = (char) (0xC0 | c >> 6);
            *o++ = (char) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            *o++ = (char) (0xE0 | c >> 12);
            *o++ = (char) (0x80 | (c >> 6 & 0x3F));
            *o++ = (char) (0x80 | (c & 0x3F));
        } else {
            *o++ = (char) (0xF0 | c >> 18);
            *o++ = (char) (0x80 | (c >> 12 & 0x3F));
            *o++ = (char) (0x80 | (c >> 6 & 0x3F));
            *o++ = (char) (0x80 | (c & 0x3F));
        }
    }
    *o = 0;
    return out;
}

static int open_module(struct open_parms *p) {
    const wchar_t *group = p->groupname ? p->groupname : L"";
    if (!p->modulename || !*p->modulename) {
        return fail(ERR_PARAM, L"OpenModule: no module name");
    }
    struct module *m = calloc(1, sizeof *m);
    size_t n = wcslen(p->modulename) + wcslen(group) + 32;
    m->description = malloc(n * sizeof(wchar_t));
    swprintf(m->description, n, L"module %ls of group %ls", p->modulename, group);
    m->info.version = 1;
    m->info.description = m->description;
    m->handle = ++last_handle;
    m->refcount = 1;
    m->next = modules;
    modules = m;
    p->handle = m->handle;
    return 1;
}

static int close_handle(int handle) {
    struct module **link;
    for (link = &modules; *link && (*link)->handle != handle; link = &(*link)->next);
    if (!*link) {
        return fail(ERR_HANDLE, L"CloseHandle: invalid handle %d", handle);
    }
    struct module *m = *link;
    if (--m->refcount == 0) {
        *link = m->next;
        free_props(m->props);
        free_props(m->held);
        free(m->description);
        free(m);
    }
    return 1;
}

static int get_property(struct module *m, struct get_parms *p) {
    struct prop *prop = p->name ? lookup(m->props, p->name) : NULL;
    if (!prop) {
        return fail(ERR_NOTFOUND, L"GetModuleProperty: unknown property %ls", p->name ? p->name : L"(null)");
    }
    if ((long) wcslen(prop->value) > p->maxlen) {
        return fail(ERR_SIZE, L"GetModuleProperty: the value of %ls is longer than %d", p->name, p->maxlen);
    }
    wcscpy(p->value, prop->value);
    return 1;
}

static int set_property(struct module *m, struct set_parms *p) {
    if (!p->name || !p->value) {
        return fail(ERR_PARAM, L"SetModuleProperty: no name or value");
    }
    put(m->in_transaction ? &m->held : &m->props, p->name, p->value);
    return 1;
}

static int get_properties(struct module *m, struct list_parms *p) {
    const wchar_t *sep = p->separator ? p->separator : L"";
    size_t len = 0;
    struct prop *prop;
    for (prop = m->props; prop; prop = prop->next) {
        len += wcslen(prop->name) + (p->b_value ? 1 + wcslen(prop->value) : 0) + (prop->next ? wcslen(sep) : 0);
    }
    if (!p->proplist || (size_t) p->sproplist < len) {
        p->sproplist = (int) len;
        return fail(ERR_SIZE, L"GetModuleProperties: the list needs %d characters", (int) len);
    }
    wchar_t *o = p->proplist;
    for (prop = m->props; prop; prop = prop->next) {
        o += swprintf(o, len + 1 - (o - p->proplist), p->b_value ? L"%ls=%ls" : L"%ls", prop->name, prop->value);
        if (prop->next) {
            o += swprintf(o, len + 1 - (o - p->proplist), L"%ls", sep);
        }
    }
    *o = 0;
    return 1;
}

static int save_properties(struct module *m, struct save_parms *p) {
    if (!p->name) {
        return fail(ERR_PARAM, L"SaveModuleProperties: no file name");
    }
    char *path = utf8(p->name);
    FILE *f = fopen(path, "w");
    free(path);
    if (!f) {
        return fail(ERR_IO, L"SaveModuleProperties: cannot write %ls", p->name);
    }
    for (struct prop *prop = m->props; prop; prop = prop->next) {
        char *name = utf8(prop->name), *value = utf8(prop->value);
        fprintf(f, "%s=%s\n", name, value);
        free(name);
        free(value);
    }
    return fclose(f) == 0 ? 1 : fail(ERR_IO, L"SaveModuleProperties: cannot write %ls", p->name);
}

static int commit(struct module *m) {
    if (!m->in_transaction) {
        return fail(ERR_STATE, L"MPCommit: no transaction");
    }
    for (struct prop *prop = m->held; prop; prop = prop->next) {
        put(&m->props, prop->name, prop->value);
    }
    free_props(m->held);
    m->held = NULL;
    m->in_transaction = 0;
    return 1;
}

static int global_realloc(struct realloc_parms *p) {
    if (p->size < 0) {
        return fail(ERR_PARAM, L"GlobalRealloc: negative size %d", p->size);
    }
    if (p->size == 0) {
        free(p->buffer);
        p->buffer = NULL;
        return 1;
    }
    void *buffer = realloc(p->buffer, (size_t) p->size);
    if (!buffer) {
        return fail(ERR_SIZE, L"GlobalRealloc: no memory for %d bytes", p->size);
    }
    p->buffer = buffer;
    return 1;
}

static int get_error(struct error_parms *p) {
    p->code = err_code;
    if (p->string && p->maxlen >= 0) {
        wcsncpy(p->string, err_text, (size_t) p->maxlen);
        p->string[p->maxlen] = 0;
    }
    return 1;
}

/* Calls on a module: the handle names it; GetModuleInfo takes handle 0 for the library. */
static int module_call(int hobject, int what, void *parms) {
    struct module *m = hobject ? find(hobject) : NULL;
    switch (what) {
        case GX_MODULE | 0: return open_module(parms);
        case GX_MODULE | 2: return close_handle(*(int *) parms);
        case GX_MODULE | 6:
            if (!(m = find(*(int *) parms))) {
                return fail(ERR_HANDLE, L"RefHandle: invalid handle %d", *(int *) parms);
            }
            m->refcount++;
            return 1;
    }
    if (!m && (hobject || what != (GX_MODULE | 4))) {
        return fail(ERR_HANDLE, L"call 0x%08x: invalid module handle %d", what, hobject);
    }
    switch (what) {
        case GX_MODULE | 4:
            *(const struct gxMODULEINFO **) parms = m ? &m->info : &library_info;
            return 1;
        case GX_MODULE | 8: return get_property(m, parms);
        case GX_MODULE | 10: return set_property(m, parms);
        case GX_MODULE | 12: return get_properties(m, parms);
        case GX_MODULE | 14: return save_properties(m, parms);
        case GX_MODULE | 16: m->in_transaction = 1; return 1;
        case GX_MODULE | 17: return commit(m);
    }
    return fail(ERR_CALL, L"call 0x%08x is not served by the stand-in", what);
}

int gx_call(int hobject, int what, void *parms) {
    if (what == (GX_ERROR | 0)) {
        return get_error(parms);
    }
    if (what == (GX_MEMORY | 0)) {
        return global_realloc(parms);
    }
    if ((what & 0xFFFF0000) != GX_MODULE) {
        return fail(ERR_CALL, L"call 0x%08x is not served by the stand-in", what);
    }
    pthread_mutex_lock(&lock);
    int result = module_call(hobject, what, parms);
    pthread_mutex_unlock(&lock);
    return result;
}
