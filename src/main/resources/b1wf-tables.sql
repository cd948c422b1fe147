-- The tables the engine's entities map (@TableName / @Table), with the columns of their
-- annotations. The stand-in database runs this in every schema it creates (the common database
-- and each company database are schemas). Text NVARCHAR, numbers INT, dates TIMESTAMP (the time
-- of day of an ERP date is an INT such as 1430 in its own column), Base64 bytes and long text CLOB.

-- common database
CREATE TABLE "SWID" ("Name" NVARCHAR, "Value" NVARCHAR, "Rev" INT, "LastUpdate" TIMESTAMP);

CREATE TABLE "SWFQ" ("SequenceID" INT, "SourceDB" NVARCHAR, "ObjectType" NVARCHAR, "TransType" NVARCHAR,
	"FieldsInKe" INT, "FieldNames" NVARCHAR, "FieldValue" NVARCHAR, "UserID" NVARCHAR, "TaskID" NVARCHAR,
	"TrigEvntID" NVARCHAR, "IsSuccess" NVARCHAR, "ResultMemo" NVARCHAR, "TrigParams" CLOB);

CREATE TABLE "AWFQ" ("SequenceID" INT, "SourceDB" NVARCHAR, "ObjectType" NVARCHAR, "TransType" NVARCHAR,
	"FieldsInKe" INT, "FieldNames" NVARCHAR, "FieldValue" NVARCHAR, "UserID" NVARCHAR, "TaskID" NVARCHAR,
	"TrigEvntID" NVARCHAR, "IsSuccess" NVARCHAR, "ResultMemo" NVARCHAR, "TrigParams" CLOB, "LogInst" INT);

CREATE TABLE "SWPD" ("ProcDefID" NVARCHAR, "Category" NVARCHAR, "Name" NVARCHAR, "ResourceID" INT,
	"Desc" NVARCHAR, "Key" NVARCHAR, "Version" NVARCHAR, "DeploymtID" NVARCHAR, "ProcType" NVARCHAR,
	"Status" NVARCHAR);

CREATE TABLE "SWEI" ("EngineAddr" NVARCHAR, "EngineVer" NVARCHAR, "HashCode" INT, "StartTime" TIMESTAMP,
	"LastUpdate" TIMESTAMP, "NextUpdate" TIMESTAMP, "EngCmpnys" NVARCHAR);

CREATE TABLE "SWRS" ("ResourceID" NVARCHAR, "Name" NVARCHAR, "Bytes" CLOB, "DeploymtID" NVARCHAR,
	"Version" NVARCHAR);

-- company database
CREATE TABLE "OWFI" ("WFInstID" INT, "Status" NVARCHAR, "ExecID" NVARCHAR, "TemplateID" NVARCHAR,
	"EndDate" NVARCHAR, "EndTime" INT, "IsAutoStar" NVARCHAR, "StartDate" TIMESTAMP, "StartTime" INT,
	"Creator" NVARCHAR);

CREATE TABLE "OWMG" ("ID" INT, "TemplateID" NVARCHAR, "TmplateKey" NVARCHAR, "Name" NVARCHAR, "MAXIns" INT,
	"Status" NVARCHAR);

CREATE TABLE "OWLS" ("TaskID" INT, "WFInstID" INT, "TaskType" NVARCHAR, "TaskName" NVARCHAR,
	"TaskDesc" NVARCHAR, "WFID" NVARCHAR, "WFName" NVARCHAR, "ObjType" NVARCHAR, "ObjSubType" NVARCHAR,
	"ForwardTo" NVARCHAR, "Operation" NVARCHAR, "ObjKey" NVARCHAR, "Owner" NVARCHAR, "Priority" NVARCHAR,
	"Status" NVARCHAR, "EnterDate" TIMESTAMP, "EnterTime" INT, "DueDate" TIMESTAMP, "DueTime" INT,
	"UpdateDate" TIMESTAMP, "UpdateTime" INT, "DuraHours" INT, "DuraDays" INT, "WorkListId" INT,
	"WasRead" NVARCHAR);

CREATE TABLE "WLS1" ("TaskID" INT, "LineID" INT, "WFInstID" INT, "Candidate" NVARCHAR, "CandExpr" NVARCHAR);

CREATE TABLE "WLS2" ("TaskID" INT, "LineID" INT, "WFInstID" INT, "ObjKey" NVARCHAR, "ObjectType" NVARCHAR,
	"ObjSubType" NVARCHAR, "Command" NVARCHAR);

CREATE TABLE "WLS3" ("WFInstID" INT, "TaskID" INT, "LineID" INT, "Note" NVARCHAR, "Creator" NVARCHAR,
	"NoteDate" NVARCHAR, "Access" NVARCHAR);

CREATE TABLE "WLS4" ("TaskID" INT, "LineID" INT, "WFInstID" INT, "OutParamID" NVARCHAR, "ObjKey" NVARCHAR,
	"ObjectType" NVARCHAR, "ObjSubType" NVARCHAR);

CREATE TABLE "WLS5" ("WFInstID" INT, "TaskID" INT, "LineID" INT, "InputID" NVARCHAR, "SrcFld" NVARCHAR,
	"TgtFld" NVARCHAR);

CREATE TABLE "OWTS" ("Id" NVARCHAR, "DelReason" NVARCHAR, "ProcDefId" NVARCHAR, "ProcInsId" NVARCHAR,
	"ExeId" NVARCHAR, "Name" NVARCHAR, "Desc" NVARCHAR, "Owner" NVARCHAR, "Assignee" NVARCHAR,
	"StartTime" TIMESTAMP, "EndTime" TIMESTAMP, "Key" NVARCHAR, "LastUpdate" TIMESTAMP);

CREATE TABLE "AWTS" ("Id" NVARCHAR, "DelReason" NVARCHAR, "ProcDefId" NVARCHAR, "ProcInsId" NVARCHAR,
	"ExeId" NVARCHAR, "Name" NVARCHAR, "Desc" NVARCHAR, "Owner" NVARCHAR, "Assignee" NVARCHAR,
	"StartTime" TIMESTAMP, "EndTime" TIMESTAMP, "Key" NVARCHAR, "LastUpdate" TIMESTAMP, "LogInst" INT);

CREATE TABLE "OWEX" ("Id" NVARCHAR, "IsActive" NVARCHAR, "IsConCurr" NVARCHAR, "IsScope" NVARCHAR,
	"ProcInstId" NVARCHAR, "ParentId" NVARCHAR, "ProcDefId" NVARCHAR, "ActId" NVARCHAR, "DataContex" CLOB,
	"B1WFInstId" NVARCHAR, "LastUpdate" TIMESTAMP);

CREATE TABLE "AWEX" ("Id" NVARCHAR, "IsActive" NVARCHAR, "IsConCurr" NVARCHAR, "IsScope" NVARCHAR,
	"ProcInstId" NVARCHAR, "ParentId" NVARCHAR, "ProcDefId" NVARCHAR, "ActId" NVARCHAR, "DataContex" CLOB,
	"B1WFInstId" NVARCHAR, "LastUpdate" TIMESTAMP, "LogInst" INT);

CREATE TABLE "OWFER" ("AbsEntry" INT, "Remark" NVARCHAR, "MsgDetails" CLOB, "MsgID" NVARCHAR,
	"CreateDate" TIMESTAMP, "CreateTime" INT, "MsgTaskID" NVARCHAR, "MsgErrSrc" NVARCHAR, "MsgType" NVARCHAR,
	"MsgInstID" NVARCHAR, "TemplateID" NVARCHAR);

-- timers (TimerEntity) and their jobs (TimerJobEntity)
CREATE TABLE "OWTM" ("Id" NVARCHAR, "Name" NVARCHAR, "TemplateID" NVARCHAR, "IsActive" NVARCHAR,
	"IsComplete" NVARCHAR, "JobHdlType" NVARCHAR, "JobHdlConf" NVARCHAR, "StartTime" TIMESTAMP,
	"UnSchStart" TIMESTAMP, "RepeatCnt" INT, "UnSchRpCnt" INT, "Duration" NVARCHAR, "LastUpdate" TIMESTAMP);

CREATE TABLE "OWJB" ("Id" NVARCHAR, "IsASync" NVARCHAR, "Status" NVARCHAR, "TimerId" NVARCHAR,
	"StartTime" TIMESTAMP, "JobHdlType" NVARCHAR, "JobHdlConf" NVARCHAR);

-- the ERP's users
CREATE TABLE "OUSR" ("USERID" INT, "USER_CODE" NVARCHAR);
